package com.rensafen.mercari.di.module;

import com.rensafen.mercari.lang.LocaleResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for LocaleResolver, taken from CacheModule.provideGson. It needs no other dependency.
 */
public final class LocaleFactory implements Factory<LocaleResolver> {
    private final CacheModule module;

    public LocaleFactory(CacheModule module) {
        this.module = module;
    }

    @Override
    public LocaleResolver get() {
        return provideLocale(module);
    }

    public static LocaleResolver provideLocale(CacheModule instance) {
        return proxyProvideLocale(instance);
    }

    public static LocaleFactory create(CacheModule module) {
        return new LocaleFactory(module);
    }

    public static LocaleResolver proxyProvideLocale(CacheModule instance) {
        // A null resolver raises a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
