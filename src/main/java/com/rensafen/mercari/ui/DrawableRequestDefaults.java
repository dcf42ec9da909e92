package com.rensafen.mercari.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Defaults every drawable request of {@link GlideRequestManager} starts with: the image fades in.
 */
final class DrawableRequestDefaults {

    private DrawableRequestDefaults() {
    }

    static void apply(RequestBuilder<Drawable> requestBuilder) {
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
    }
}
