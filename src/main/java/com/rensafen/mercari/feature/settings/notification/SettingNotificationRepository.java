/*
 * Builds the ordered rows of the notification settings screen from server data. getSettingList
 * fetches through the api, parses data.notification_settings into SettingResponse objects, and
 * merges them into a fixed local template from buildSettingMap. The update and switch calls pass
 * straight through to the api. The api field is set from outside, by
 * SettingNotificationRepositoryInjector.
 */
package com.rensafen.mercari.feature.settings.notification;

import com.rensafen.mercari.feature.settings.notification.model.EmptyHeaderItem;
import com.rensafen.mercari.feature.settings.notification.model.HeaderItem;
import com.rensafen.mercari.feature.settings.notification.model.SettingItem;
import com.rensafen.mercari.feature.settings.notification.model.SettingResponse;
import com.rensafen.mercari.models.ApiResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import uk.mercariapp.mercari.R;

public class SettingNotificationRepository {

    SettingNotificationApi api;

    public Observable<List<SettingItem>> getSettingList() {
        return api.fetchSettings()
                .map(SettingNotificationRepository::parseSettings)
                .map(this::mapToSettings);
    }

    private static List parseSettings(ApiResult result) {
        return SettingResponse.parseList(result.getJson()
                .optJSONObject("data").optJSONArray("notification_settings"));
    }

    public Observable<ApiResult> updateSetting(SettingItem element, boolean value) {
        return api.updateSetting(element, value);
    }

    public Observable<ApiResult> switchSetting(SettingItem elementOff, SettingItem elementOn) {
        return api.switchSetting(elementOff, elementOn);
    }

    /**
     * The template fixes which rows exist and in what order. Response entries whose key is not in
     * the template are ignored. Rows missing from the response keep whatever their constructors
     * set. If a key appears twice, the later response is applied last.
     */
    public List<SettingItem> mapToSettings(List<SettingResponse> settingResponses) {
        // build local list
        LinkedHashMap<String, SettingItem> map = buildSettingMap();

        // update local list
        for (SettingResponse settingResponse : settingResponses) {
            SettingItem settingItem = map.get(settingResponse.key);
            if (settingItem != null) {
                settingItem.updateFrom(settingResponse);
            }
        }

        // handle append item
        ArrayList<SettingItem> updateList = new ArrayList<>();
        // LinkedHashMap returns values in insertion order, so each header comes before its section
        // and the footer comes last.
        updateList.addAll(map.values());

        // return
        return updateList;
    }

    /**
     * A new map is built on every call, so no row objects are shared between loads.
     */
    public LinkedHashMap<String, SettingItem> buildSettingMap() {
        LinkedHashMap<String, SettingItem> listItem = new LinkedHashMap<>();
        // build document-like data structure
        listItem.put("push_header", new HeaderItem(R.string.SettingNotificationActivity_push_title));
        listItem.put("push_like", new SettingItem(R.string.SettingNotificationActivity_likes));
        listItem.put("push_chat_new_arrivals", new SettingItem(R.string.SettingNotificationActivity_chats));
        listItem.put("push_transaction", new SettingItem(R.string.SettingNotificationActivity_transactions));
        listItem.put("push_news", new SettingItem(R.string.SettingNotificationActivity_announcements));
        listItem.put("push_liked_price_drop", new SettingItem(R.string.SettingNotificationActivity_liked_price_drop));
        listItem.put("push_search_new_items", new SettingItem(R.string.SettingNotificationActivity_search_new_items));
        listItem.put("push_follow", new SettingItem(R.string.SettingNotificationActivity_follows));

        listItem.put("email_header", new HeaderItem(R.string.SettingNotificationActivity_mail_title));
        listItem.put("email_news", new SettingItem(R.string.SettingNotificationActivity_email_announcements));
        listItem.put("email_transaction", new SettingItem(R.string.SettingNotificationActivity_email_transactions));
        listItem.put("email_liked_price_drop", new SettingItem(R.string.SettingNotificationActivity_email_liked_price_drop));
        listItem.put("email_recommendation", new SettingItem(R.string.SettingNotificationActivity_email_recommendation));
        listItem.put("email_search_new_items", new SettingItem(R.string.SettingNotificationActivity_email_search_new_items));
        listItem.put("email_follow", new SettingItem(R.string.SettingNotificationActivity_email_follows));
        listItem.put("footer", new EmptyHeaderItem());

        return listItem;
    }

    /**
     * Maps a client key to the server's name. Push and email variants share one name, so
     * "email_follow" and "push_follow" both give "follows". Headers, the footer and unknown keys
     * give null.
     */
    public String toServerKey(String clientKey) {
        switch (clientKey) {
            case "push_like":
                return "saved_items";
            case "push_chat_new_arrivals":
                return "chats";
            case "push_transaction":
            case "email_transaction":
                return "transactions";
            case "push_news":
            case "email_news":
                return "announcements";
            case "push_liked_price_drop":
            case "email_liked_price_drop":
                return "price_reductions";
            case "push_search_new_items":
            case "email_search_new_items":
                return "saved_searches";
            case "push_follow":
            case "email_follow":
                return "follows";
            case "email_recommendation":
                return "recommended_items";
        }

        return null;
    }
}
