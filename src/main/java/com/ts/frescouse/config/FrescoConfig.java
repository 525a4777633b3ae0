/*
 * Builds the image pipeline config: a 50 MiB disk cache in the app's cache directory, progressive
 * JPEG decoding, downsampling, and Java-side memory and transcoding with native code turned off.
 */
package com.ts.frescouse.config;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;

/**
 * Fresco配置：磁盘缓存、渐进式JPEG，不用native代码
 */
public class FrescoConfig {

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes; the product fits in int before widening to long.
     */
    private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("fresco")
                .setMaxCacheSize(DISK_CACHE_SIZE)
                .build();
        // BUFFER_MEMORY and the Java transcoder keep memory chunks and transcoding out of native
        // code, matching the native-code switch below.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        builder.experiment().setNativeCodeDisabled(true);
        return builder.build();
    }
}
