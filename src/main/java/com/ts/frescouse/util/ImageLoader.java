/*
 * Loads images into SimpleDraweeViews with Fresco: each call builds a fresh drawee hierarchy from
 * placeholder, failure and retry drawables, sets it on the view, then sets a controller for the
 * URL that reuses the view's old one. Instance methods use the resources and drawable ids fixed at
 * getInstance; the static display takes its own ids and the view's resources. The display variants
 * differ only in the rounding, progress bar, listener, tap-to-retry and GIF autoplay they pass to
 * load.
 */
package com.ts.frescouse.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco图片加载
 */
public class ImageLoader {

    private final Resources resources;
    private final int placeholderRes;
    private final int failureRes;
    private final int retryRes;

    private ImageLoader(Context context, int placeholderRes, int failureRes, int retryRes) {
        // Only Resources is kept, taken from the application context, so no activity is held.
        this.resources = context.getResources();
        this.placeholderRes = placeholderRes;
        this.failureRes = failureRes;
        this.retryRes = retryRes;
    }

    /**
     * Creates a new loader on every call; nothing is cached.
     */
    public static ImageLoader getInstance(Context context, int placeholderRes, int failureRes, int retryRes) {
        return new ImageLoader(context.getApplicationContext(), placeholderRes, failureRes, retryRes);
    }

    /**
     * 每次返回新的builder，已设置占位图、失败图和重试图
     */
    public GenericDraweeHierarchyBuilder getBuilder() {
        // Callers may change the returned builder freely, since no other call shares it.
        return builder(resources, placeholderRes, failureRes, retryRes);
    }

    public void display(SimpleDraweeView view, String url) {
        load(view, getBuilder(), url, null, null, false, false);
    }

    /**
     * 加载失败时点击重试，retryRes为0时用默认重试图
     */
    public void displayRetry(SimpleDraweeView view, String url, int retryRes) {
        GenericDraweeHierarchyBuilder builder = getBuilder();
        // Zero keeps the retry image set from the loader's own retryRes, if any; tap-to-retry is
        // on either way.
        if (retryRes != 0) {
            builder.setRetryImage(retryRes);
        }
        load(view, builder, url, null, null, true, false);
    }

    public void displayCircle(SimpleDraweeView view, String url, int borderColor, float borderWidth) {
        load(view, getBuilder().setRoundingParams(RoundingParams.asCircle().setBorder(borderColor, borderWidth)),
                url, null, null, false, false);
    }

    public void displayRound(SimpleDraweeView view, String url, float radius) {
        load(view, getBuilder().setRoundingParams(RoundingParams.fromCornersRadius(radius)), url, null, null, false, false);
    }

    public void displayRound(SimpleDraweeView view, String url, float topLeft, float topRight, float bottomRight,
                             float bottomLeft, int borderColor, float borderWidth) {
        // Radii go clockwise from top left, the order fromCornersRadii expects.
        RoundingParams params = RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft)
                .setBorder(borderColor, borderWidth);
        load(view, getBuilder().setRoundingParams(params), url, null, null, false, false);
    }

    public void displayGif(SimpleDraweeView view, String url) {
        // GIFs start playing by themselves and report to no listener.
        displayGif(view, url, true, null);
    }

    public void displayGif(SimpleDraweeView view, String url, boolean autoPlay, ControllerListener<? super ImageInfo> listener) {
        load(view, getBuilder(), url, listener, null, false, autoPlay);
    }

    public void displayWithProgress(SimpleDraweeView view, String url) {
        displayWithProgress(view, url, null);
    }

    public void displayWithProgress(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener) {
        // Adds Fresco's ProgressBarDrawable as the progress layer of the hierarchy.
        load(view, getBuilder().setProgressBarImage(new ProgressBarDrawable()), url, listener, null, false, false);
    }

    /**
     * 用给定的占位图、失败图、重试图加载，retryRes不为0时可点击重试
     */
    public static void display(SimpleDraweeView view, String url, int placeholderRes, int failureRes, int retryRes,
                               ControllerListener<? super ImageInfo> listener, ResizeOptions resizeOptions, boolean autoPlay) {
        // Tap-to-retry follows retryRes: with 0 there is no retry image and no tapping, so a
        // failed load stays on the failure image, if one was given.
        load(view, builder(view.getResources(), placeholderRes, failureRes, retryRes), url, listener, resizeOptions,
                retryRes != 0, autoPlay);
    }

    private static GenericDraweeHierarchyBuilder builder(Resources resources, int placeholderRes, int failureRes, int retryRes) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        // A resource id of 0 means unset, so that layer keeps the builder's default.
        if (placeholderRes != 0) {
            builder.setPlaceholderImage(placeholderRes);
        }
        if (failureRes != 0) {
            builder.setFailureImage(failureRes);
        }
        if (retryRes != 0) {
            builder.setRetryImage(retryRes);
        }
        return builder;
    }

    private static void load(SimpleDraweeView view, GenericDraweeHierarchyBuilder builder, String url,
                             ControllerListener<? super ImageInfo> listener, ResizeOptions resizeOptions,
                             boolean tapToRetry, boolean autoPlay) {
        // The hierarchy is replaced on every load, so rounding or a progress bar from an earlier
        // call does not carry over.
        view.setHierarchy(builder.build());
        // A null resizeOptions requests no resizing and a null listener attaches none; passing the
        // old controller lets Fresco reuse it instead of allocating a new one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(resizeOptions).build())
                .setControllerListener(listener)
                .setTapToRetryEnabled(tapToRetry)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build());
    }
}
