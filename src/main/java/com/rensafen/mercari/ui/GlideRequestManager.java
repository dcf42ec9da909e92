/*
 * A Glide RequestManager whose request builders are GlideRequestBuilder and whose default options
 * are always GlideRequestOptions. as creates the typed builder, and the other factory and load
 * methods cast the base results back to it.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
        RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every typed builder made by this manager starts here.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        return new GlideRequestBuilder<>(glide, this, resourceType, context);
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        GlideRequestBuilder<Drawable> requestBuilder = as(Drawable.class);
        // Unlike asDrawableOnly, this passes the builder through DrawableRequestDefaults.apply
        // before returning it.
        DrawableRequestDefaults.apply(requestBuilder);
        return requestBuilder;
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The casts here and below rely on the base methods building their builders through as,
        // which this class overrides.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> asDrawableOnly() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> load(Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Wraps plain options in {@link GlideRequestOptions} before applying them.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Copies the plain options' settings into a new GlideRequestOptions, so the stored
            // options keep the typed class.
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
