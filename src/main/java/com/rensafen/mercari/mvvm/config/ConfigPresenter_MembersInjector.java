/*
 * Sets the package-private auth and configApi fields of a ConfigPresenter; ConfigPresenter_Factory
 * calls both right after constructing one.
 */
package com.rensafen.mercari.mvvm.config;

import com.rensafen.mercari.auth.Auth;

public final class ConfigPresenter_MembersInjector {
    
    public static void injectAuth(ConfigPresenter instance, Auth auth) {
        instance.auth = auth;
    }
    
    public static void injectConfigApi(ConfigPresenter instance, ConfigApi configApi) {
        instance.configApi = configApi;
    }
}
