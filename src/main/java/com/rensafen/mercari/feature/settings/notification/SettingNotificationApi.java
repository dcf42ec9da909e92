/*
 * Exposes the notification-setting endpoints on top of BaseApiClient. One call fetches every
 * setting, one sends a single on or off value, and one turns one key off and another on in a
 * single request.
 */
package com.rensafen.mercari.feature.settings.notification;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.feature.settings.notification.model.SettingItem;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class SettingNotificationApi extends BaseApiClient {

    public SettingNotificationApi(ApiCall.PassThroughCall client, RequestFactory requestFactory) {
        super(client, requestFactory);
    }

    public Observable<ApiResult> fetchSettings() {
        return post("notification_setting/gets", null);
    }

    public Observable<ApiResult> updateSetting(SettingItem element, boolean value) {
        Map<String, String> params = new HashMap<>();
        // The request parameter is named by the item's key, with the value "on" or "off".
        params.put(element.key, value ? "on" : "off");
        return get("notification_setting/update", params);
    }

    public Observable<ApiResult> switchSetting(SettingItem offItem, SettingItem onItem) {
        Map<String, String> params = new HashMap<>();
        params.put(offItem.key, "off");
        // If both items share a key, HashMap keeps this later put, so the value sent is "on".
        params.put(onItem.key, "on");
        return get("notification_setting/update", params);
    }
}
