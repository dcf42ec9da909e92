/*
 * A RequestBuilder, created by GlideRequestManager.as, whose option setters and chained calls keep
 * returning this builder type.
 */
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
 * when getMutableOptions() is already a GlideRequestOptions. Otherwise it wraps requestOptions in a new GlideRequestOptions
 * through apply. Either way the result is assigned back to requestOptions and the same builder is returned.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
    Cloneable {

    /**
     * Package-private, so builders are made within this package, as GlideRequestManager.as does.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(diskCacheStrategy);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    /**
     * In Glide, a single size here sets both the target width and height to that value.
     */
    public GlideRequestBuilder<TranscodeType> override(int size) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).override(size);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions).override(size);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions).placeholder(drawable);
        }
        return this;
    }

    /**
     * Maps to GlideRequestOptions.placeholderId, which uses the resource-id overload of
     * placeholder.
     */
    public GlideRequestBuilder<TranscodeType> placeholderId(int placeholderId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholderId(placeholderId);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions).placeholderId(placeholderId);
        }
        return this;
    }

    /**
     * Takes an error resource id and routes it through GlideRequestOptions.errorId.
     */
    public GlideRequestBuilder<TranscodeType> error(int errorId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).errorId(errorId);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions).errorId(errorId);
        }
        return this;
    }

    /**
     * The timeout value goes into the request options unchanged.
     */
    public GlideRequestBuilder<TranscodeType> timeout(int timeout) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).timeout(timeout);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions).timeout(timeout);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions)
                .transform(transformation);
        }
        return this;
    }

    /**
     * Applies all the given transformations together, through GlideRequestOptions.transforms.
     */
    public GlideRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transforms(transformations);
        } else {
            requestOptions = new GlideRequestOptions().apply(this.requestOptions)
                .transforms(transformations);
        }
        return this;
    }

    /**
     * The delegating methods from here on cast the base result back to this builder type. Each
     * cast holds only when the base method returns this same builder.
     */
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Delegates to the base transition method.
     */
    public GlideRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * The Object and String overloads both go to the base load, cast back to this type.
     */
    public GlideRequestBuilder<TranscodeType> load(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    /**
     * Clones this builder, options and listeners included, and loads the drawable into the clone.
     * The thumbnail request is therefore built with the same settings as the main one.
     */
    public GlideRequestBuilder<TranscodeType> thumbnail(Drawable thumb) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(clone2().load(thumb));
    }

    public GlideRequestBuilder<TranscodeType> load(String s) {
        return (GlideRequestBuilder<TranscodeType>) super.load(s);
    }

    /**
     * Returns the base clone cast to this type; thumbnail uses it to build its request.
     */
    public GlideRequestBuilder<TranscodeType> clone2() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
