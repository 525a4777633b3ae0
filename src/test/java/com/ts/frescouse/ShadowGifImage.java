package com.ts.frescouse;

import com.facebook.animated.gif.GifImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * The host's part: Fresco's native gif library cannot load under Robolectric, so making a GIF image fails as an
 * ordinary decode error (the request fails and its listener is told), not with an error that kills the decoder.
 */
@Implements(value = GifImage.class, isInAndroidSdk = false)
public class ShadowGifImage {

    @Implementation
    protected static GifImage nativeCreateFromDirectByteBuffer(ByteBuffer buffer) {
        // This is an unchecked exception rather than the UnsatisfiedLinkError an unlinked native
        // method raises, so a catch of Exception handles it.
        throw new IllegalStateException("no native gif library under Robolectric");
    }
}
