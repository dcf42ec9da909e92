/*
 * Gives Dagger an OkHttpClient by calling NetworkModule.provideHttpClient. That method builds a
 * new client on every call, so each get() yields a client with its own default pool and
 * dispatcher.
 */
package com.rensafen.mercari.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;

    public HttpClientFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return provideHttpClient(module);
    }

    public static OkHttpClient provideHttpClient(NetworkModule instance) {
        return proxyProvideHttpClient(instance);
    }

    public static HttpClientFactory create(NetworkModule module) {
        return new HttpClientFactory(module);
    }

    /**
     * The null check cannot trip with the shown NetworkModule, since builder.build() returns an
     * object.
     */
    public static OkHttpClient proxyProvideHttpClient(NetworkModule instance) {
        return Preconditions.checkNotNull(instance.provideHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
