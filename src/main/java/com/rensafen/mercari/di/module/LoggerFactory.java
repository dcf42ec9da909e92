/*
 * Produces an AdjustIdUpdater for Dagger from LogModule.provideLog. Three providers feed it:
 * AdjustApi, Auth and PreferenceStore. On each get() all three are resolved in that order, then
 * passed to the module, and the module's result is null-checked. Nothing is cached here, so any
 * reuse of the updater or its inputs depends on LogModule or on the bindings behind the providers.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.endpoints.AdjustApi;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.log.adjust.AdjustIdUpdater;
import com.rensafen.mercari.draft.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggerFactory implements Factory<AdjustIdUpdater> {
    private final LogModule module;

    /**
     * Supplies AdjustApi, which ServiceModule.provideFeedApi builds from the shared client and
     * request factory.
     */
    private final Provider<AdjustApi> itemApiProvider;

    private final Provider<Auth> authProvider;

    private final Provider<PreferenceStore> preferencesProvider;

    public LoggerFactory(LogModule module, Provider<AdjustApi> itemApiProvider, Provider<Auth> authProvider, Provider<PreferenceStore> preferencesProvider) {
        this.module = module;
        this.itemApiProvider = itemApiProvider;
        this.authProvider = authProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public AdjustIdUpdater get() {
        return provideLogger(module, itemApiProvider, authProvider, preferencesProvider);
    }

    /**
     * Argument evaluation is left to right, so a failure in an earlier provider stops the later
     * ones from being resolved.
     */
    public static AdjustIdUpdater provideLogger(LogModule instance, Provider<AdjustApi> itemApiProvider, Provider<Auth> authProvider, Provider<PreferenceStore> preferencesProvider) {
        return proxyProvideLogger(instance, itemApiProvider.get(), authProvider.get(), preferencesProvider.get());
    }

    public static LoggerFactory create(LogModule module, Provider<AdjustApi> itemApiProvider, Provider<Auth> authProvider, Provider<PreferenceStore> preferencesProvider) {
        return new LoggerFactory(module, itemApiProvider, authProvider, preferencesProvider);
    }

    /**
     * The parameter order itemApi, auth, preferences must match provideLog's signature.
     */
    public static AdjustIdUpdater proxyProvideLogger(LogModule instance, AdjustApi itemApi, Auth auth, PreferenceStore preferences) {
        return Preconditions.checkNotNull(instance.provideLog(itemApi, auth, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }
}
