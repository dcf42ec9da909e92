/*
 * Builds ConfigPresenter instances for dependency injection. get takes a fresh Auth and ConfigApi
 * from the providers on each call. It writes them into a new presenter through
 * ConfigPresenter_MembersInjector.
 */
package com.rensafen.mercari.mvvm.config;

import com.rensafen.mercari.auth.Auth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigPresenter_Factory implements Factory {
    private Provider<Auth> authProvider;
    
    private Provider<ConfigApi> configApiProvider;

    public ConfigPresenter_Factory(Provider<Auth> authProvider, Provider<ConfigApi> configApiProvider) {
        this.authProvider = authProvider;
        this.configApiProvider = configApiProvider;
    }
    
    @Override public ConfigPresenter get() {
        return newInstance(authProvider, configApiProvider);
    }
    
    public static ConfigPresenter newInstance(Provider<Auth> authProvider, Provider<ConfigApi> configApiProvider) {
        ConfigPresenter instance = new ConfigPresenter();
        ConfigPresenter_MembersInjector.injectAuth(instance, authProvider.get());
        ConfigPresenter_MembersInjector.injectConfigApi(instance, configApiProvider.get());
        return instance;
    }
    
    /**
     * Returns a presenter with auth and configApi left null; loadConfig needs configApi, so those
     * fields must be injected before it is called.
     */
    public static ConfigPresenter create() {
        return new ConfigPresenter();
    }
}
