/*
 * Declares a Glide library module whose registerComponents only calls the base class, so it adds
 * nothing to the registry.
 */
package com.rensafen.mercari;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

public class GlideRegistryModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context,
                  com.bumptech.glide.Glide glide,
                  Registry registry) {
        super.registerComponents(context, glide, registry);
    }
}
