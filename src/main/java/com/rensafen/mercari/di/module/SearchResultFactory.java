/*
 * Yields a SearchResultApi by calling ServiceModule.provideSearchResultApi with a PassThroughCall
 * and a RequestFactory resolved from the providers. Its fields are final, so the module and
 * providers are fixed once the factory is built. Both get() and the static provideInstance resolve
 * the providers and call the module anew each time, and create() offers the same construction as
 * the constructor.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.searchresult.SearchResultApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SearchResultFactory implements Factory<SearchResultApi> {
    /**
     * Final, so a factory always provisions through the module it was built with. Replacing the
     * module means building a new factory.
     */
    private final ServiceModule module;

    private final Provider<ApiCall.PassThroughCall> callProvider;

    private final Provider<RequestFactory> requestFactoryProvider;

    public SearchResultFactory(ServiceModule module,
                                Provider<ApiCall.PassThroughCall> callProvider,
                                Provider<RequestFactory> requestFactoryProvider) {
        this.module = module;
        this.callProvider = callProvider;
        this.requestFactoryProvider = requestFactoryProvider;
    }

    @Override
    public SearchResultApi get() {
        return provideInstance(module, callProvider, requestFactoryProvider);
    }

    public static SearchResultApi provideInstance(ServiceModule module,
                                                  Provider<ApiCall.PassThroughCall> callProvider,
                                                  Provider<RequestFactory> requestFactoryProvider) {
        // Because the application of arguments runs left to right, callProvider is queried before
        // requestFactoryProvider. An exception from either one stops the module from running.
        return provide(module, callProvider.get(), requestFactoryProvider.get());
    }

    public static SearchResultFactory create(ServiceModule module,
                                              Provider<ApiCall.PassThroughCall> callProvider,
                                              Provider<RequestFactory> requestFactoryProvider) {
        // This keeps no registry, so two calls give two factories sharing the same module and
        // provider references.
        return new SearchResultFactory(module, callProvider, requestFactoryProvider);
    }

    /**
     * Proxies {@link ServiceModule#provideSearchResultApi(ApiCall.PassThroughCall, RequestFactory)}.
     */
    public static SearchResultApi provide(ServiceModule module, ApiCall.PassThroughCall call,
                                       RequestFactory requestFactory) {
        // A non-null value passes through unchanged. Null causes a NullPointerException with this
        // message at provision time.
        return Preconditions.checkNotNull(
                module.provideSearchResultApi(call, requestFactory),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }
}
