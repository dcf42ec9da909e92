/*
 * Yields a ThemeApi by feeding a PassThroughCall and a RequestFactory from the providers into
 * ServiceModule.provideThemeSheetApi. Every get() walks through provideInstance and provide again,
 * with fresh provider lookups and no stored result. Callers build the factory through its public
 * constructor.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.themesheet.ThemeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ThemeSheetFactory implements Factory<ThemeApi> {
    /**
     * The module that actually constructs the ThemeApi. It is read on every provision, not
     * captured at construction.
     */
    private ServiceModule module;
    private Provider<ApiCall.PassThroughCall> callProvider;
    /**
     * Provider of the RequestFactory passed as the second module argument. It is resolved after
     * the call provider on each provision.
     */
    private Provider<RequestFactory> requestFactoryProvider;

    public ThemeSheetFactory(ServiceModule module,
                             Provider<ApiCall.PassThroughCall> callProvider,
                             Provider<RequestFactory> requestFactoryProvider) {
        this.module = module;
        this.callProvider = callProvider;
        this.requestFactoryProvider = requestFactoryProvider;
    }

    @Override
    public ThemeApi get() {
        return provideInstance(module, callProvider, requestFactoryProvider);
    }

    public static ThemeApi provideInstance(ServiceModule module,
                                           Provider<ApiCall.PassThroughCall> callProvider,
                                           Provider<RequestFactory> requestFactoryProvider) {
        // Both providers are unwrapped before the module call, in left-to-right order. A provider
        // exception aborts provisioning without touching the module.
        return provide(module, callProvider.get(), requestFactoryProvider.get());
    }

    /**
     * Proxies {@link ServiceModule#provideThemeSheetApi(ApiCall.PassThroughCall, RequestFactory)}.
     */
    public static ThemeApi provide(ServiceModule module, ApiCall.PassThroughCall call,
                               RequestFactory requestFactory) {
        // This throws NullPointerException with the given message when provideThemeSheetApi
        // returns null. Otherwise it returns the module's ThemeApi unchanged.
        return Preconditions.checkNotNull(
                module.provideThemeSheetApi(call, requestFactory),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
