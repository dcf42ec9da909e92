package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestBuilder whose setters return this builder type. Each option setter takes the typed path
 * when a() is already a GlideRequestOptions. Otherwise it wraps b in a new GlideRequestOptions
 * through apply. Either way the result is assigned back to b and the same builder is returned.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
    Cloneable {

    /**
     * Package-private; GlideRequestManager.as creates the instances.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).diskCacheStrategy(diskCacheStrategy);
        } else {
            b = new GlideRequestOptions().apply(this.b).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholder(drawable);
        } else {
            b = new GlideRequestOptions().apply(this.b).placeholder(drawable);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholderId(int placeholderId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholderId(placeholderId);
        } else {
            b = new GlideRequestOptions().apply(this.b).placeholderId(placeholderId);
        }
        return this;
    }

    /**
     * Takes a resource id, so it maps to errorId rather than the Drawable form.
     */
    public GlideRequestBuilder<TranscodeType> error(int errorId) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).errorId(errorId);
        } else {
            b = new GlideRequestOptions().apply(this.b).errorId(errorId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> timeout(int timeout) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).timeout(timeout);
        } else {
            b = new GlideRequestOptions().apply(this.b).timeout(timeout);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).transform(transformation);
        } else {
            b = new GlideRequestOptions().apply(this.b)
                .transform(transformation);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).transforms(transformations);
        } else {
            b = new GlideRequestOptions().apply(this.b)
                .transforms(transformations);
        }
        return this;
    }

    /**
     * These delegate straight to the superclass. The cast throws ClassCastException if a different
     * builder comes back.
     */
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> load(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.a(o);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(Drawable thumb) {
        return (GlideRequestBuilder<TranscodeType>) super.a(thumb);
    }

    public GlideRequestBuilder<TranscodeType> load(String s) {
        return (GlideRequestBuilder<TranscodeType>) super.a(s);
    }

    public GlideRequestBuilder<TranscodeType> clone2() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }
}
