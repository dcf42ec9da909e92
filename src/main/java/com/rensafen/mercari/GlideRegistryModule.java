package com.rensafen.mercari;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c.d;

public class GlideRegistryModule extends d {
    /**
     * Adds no components of its own; only the superclass call runs.
     */
    @Override
    public void a(Context context,
                  com.bumptech.glide.e_2 glide,
                  Registry registry) {
        super.a(context, glide, registry);
    }
}
