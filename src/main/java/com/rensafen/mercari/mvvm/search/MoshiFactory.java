/*
 * Dagger factory that supplies the search module's Moshi instance. get() and the static helpers
 * all call the module's providesMoshi through proxyProvideMoshi, which throws on a null result.
 * Each get() asks the module again.
 */
package com.rensafen.mercari.mvvm.search;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides module specific instance of moshi.
 */
public final class MoshiFactory implements Factory<Moshi> {
    private final PeopleSearchModule module;

    public MoshiFactory(PeopleSearchModule module) {
        this.module = module;
    }

    @Override
    public Moshi get() {
        return provideMoshi(this.module);
    }

    public static Moshi provideMoshi(PeopleSearchModule instance) {
        return proxyProvideMoshi(instance);
    }

    public static MoshiFactory create(PeopleSearchModule module) {
        return new MoshiFactory(module);
    }

    public static Moshi proxyProvideMoshi(PeopleSearchModule instance) {
        // A null result from the module raises NullPointerException with this message.
        return Preconditions.checkNotNull(instance.providesMoshi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
