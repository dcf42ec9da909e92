/*
 * Dagger module that binds FacebookApi, built straight from the call configuration and request
 * factory the graph supplies.
 */
package com.rensafen.mercari.mvvm.mypage;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.FacebookApi;

import dagger.Module;
import dagger.Provides;

@Module
public class VerificationApiModule {
    @Provides
    FacebookApi provideVerificationApi(ApiCall.PassThroughCall config, RequestFactory client) {
        return new FacebookApi(config, client);
    }
}
