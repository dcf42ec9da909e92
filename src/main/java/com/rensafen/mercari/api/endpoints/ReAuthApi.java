/*
 * Asks auth/re_auth_status for the re-authentication status through the base client's post method,
 * passing null instead of a parameter map.
 */
package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import rx.Observable;

public class ReAuthApi extends BaseApiClient {
    public ReAuthApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    public Observable<ApiResult> getReAuthStatus() {
        return post("auth/re_auth_status", null);
    }
}
