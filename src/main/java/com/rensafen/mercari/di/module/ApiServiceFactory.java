/*
 * Produces a RequestFactory by passing the current ThisApplication and Auth to
 * ServiceModule.provideApiContext. get() and provideInstance resolve both providers again on every
 * call, and provideApi rejects a null result. Nothing here stores the value, so any shared single
 * instance must come from how this factory is wrapped. create() only calls the constructor, so the
 * two ways of building the factory are interchangeable.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.auth.Auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiServiceFactory implements Factory<RequestFactory> {
    /**
     * The module is held by reference and read on every get(), so state changed inside it shows up
     * in later results.
     */
    private final ServiceModule module;

    private final Provider<ThisApplication> applicationProvider;

    private final Provider<Auth> authProvider;

    public ApiServiceFactory(ServiceModule module, Provider<ThisApplication> applicationProvider,
                              Provider<Auth> authProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.authProvider = authProvider;
    }

    @Override
    public RequestFactory get() {
        return provideInstance(module, applicationProvider, authProvider);
    }

    /**
     * Java evaluates arguments left to right, so the application provider is queried before the
     * auth provider. If either provider throws, the module is never called.
     */
    public static RequestFactory provideInstance(ServiceModule module,
                                                 Provider<ThisApplication> applicationProvider,
                                                 Provider<Auth> authProvider) {
        return provideApi(module, applicationProvider.get(), authProvider.get());
    }

    public static ApiServiceFactory create(ServiceModule module,
                                           Provider<ThisApplication> applicationProvider,
                                           Provider<Auth> authProvider) {
        return new ApiServiceFactory(module, applicationProvider, authProvider);
    }

    /**
     * Proxies {@link ServiceModule#provideApiContext(ThisApplication, Auth)}.
     */
    public static RequestFactory provideApi(ServiceModule module, ThisApplication application,
                                             Auth auth) {
        // If the module returns null, this throws NullPointerException with the given message at
        // provision time, so no consumer ever receives a null RequestFactory.
        return Preconditions.checkNotNull(
                module.provideApiContext(application, auth),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }
}
