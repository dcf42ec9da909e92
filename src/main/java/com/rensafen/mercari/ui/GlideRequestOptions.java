package com.rensafen.mercari.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions subclass whose setters return GlideRequestOptions, so a chain of calls keeps this
 * type. Each cast throws ClassCastException if the inherited call returns some other
 * RequestOptions.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    public final GlideRequestOptions placeholderId(int placeholderId) {
        return (GlideRequestOptions) super.a(placeholderId);
    }

    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    public final GlideRequestOptions errorId(int errorId) {
        return (GlideRequestOptions) super.b(errorId);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public final GlideRequestOptions timeout(int timeout) {
        return (GlideRequestOptions) super.c(timeout);
    }

    public final GlideRequestOptions signature(com.bumptech.glide.load.c signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.b();
    }

    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions decodeType(Class<?> clazz) {
        return (GlideRequestOptions) super.b(clazz);
    }

    public final GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @SafeVarargs
    public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    /**
     * GlideRequestBuilder and GlideRequestManager call this on a new instance to turn plain
     * RequestOptions into this type.
     */
    public final GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.j();
    }
}
