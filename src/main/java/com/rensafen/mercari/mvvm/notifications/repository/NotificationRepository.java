/*
 * Issues the two badge count requests as POST calls through BaseApiClient. The notification count
 * request sends the pager id stored in preferences as min_pager_id, and the to-do count request
 * sends no parameters.
 */
package com.rensafen.mercari.mvvm.notifications.repository;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class NotificationRepository extends BaseApiClient {
    private PreferenceStore preferences;

    public NotificationRepository(ApiCall.PassThroughCall call, RequestFactory factory, PreferenceStore preferences) {
        super(call, factory);
        this.preferences = preferences;
    }

    public Observable<ApiResult> getNotificationCount() {
        // The stored int is turned into a decimal string for the request, so 42 is sent as "42".
        int pagerId = this.preferences.getIntOrZero("last_notification_requested");
        Map<String, String> param = new HashMap<>();
        param.put("min_pager_id", pagerId + "");
        return this.post("notifications/get_count", param);
    }

    public Observable<ApiResult> getTodoCount() {
        // Passes null rather than an empty map, so the request has no parameters.
        return this.post("todolists/get_count", null);
    }
}
