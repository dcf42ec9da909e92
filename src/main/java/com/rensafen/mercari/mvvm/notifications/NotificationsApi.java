/*
 * Client for the to-do and notification endpoints. Both calls post with no parameters and return
 * the raw ApiResult stream, which the repository caches and then parses.
 */
package com.rensafen.mercari.mvvm.notifications;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import rx.Observable;

public class NotificationsApi extends BaseApiClient {

    public NotificationsApi(ApiCall.PassThroughCall call, RequestFactory client) {
        super(call, client);
    }

    public Observable<ApiResult> getTodoLists() {
        return post("todolists/gets", null);
    }

    public Observable<ApiResult> getNotifications() {
        return post("notifications/gets", null);
    }
}
