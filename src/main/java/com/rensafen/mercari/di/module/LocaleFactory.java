/*
 * Lets Dagger obtain a StringCache by delegating straight to the CacheModule it was built with.
 * get(), provideLocale and proxyProvideLocale form one chain that ends in a null check.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.lang.StringCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for StringCache, taken from CacheModule.provideGson. It needs no other dependency.
 */
public final class LocaleFactory implements Factory<StringCache> {
    private final CacheModule module;

    public LocaleFactory(CacheModule module) {
        this.module = module;
    }

    @Override
    public StringCache get() {
        return provideLocale(module);
    }

    public static StringCache provideLocale(CacheModule instance) {
        return proxyProvideLocale(instance);
    }

    public static LocaleFactory create(CacheModule module) {
        return new LocaleFactory(module);
    }

    /**
     * Calls CacheModule.provideGson, whose return type is StringCache. A null result throws a
     * NullPointerException with the message below.
     */
    public static StringCache proxyProvideLocale(CacheModule instance) {
        return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
