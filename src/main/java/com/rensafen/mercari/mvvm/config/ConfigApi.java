/*
 * Issues the configuration request: fetchConfig posts to master/get_config with a null body
 * through the base client and returns an Observable of the ApiResult.
 */
package com.rensafen.mercari.mvvm.config;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import rx.Observable;

public class ConfigApi extends BaseApiClient {
    public ConfigApi(ApiCall.PassThroughCall client, RequestFactory requestFactory) {
        super(client, requestFactory);
    }

    public Observable<ApiResult> fetchConfig() {
        return post("master/get_config", null);
    }
}
