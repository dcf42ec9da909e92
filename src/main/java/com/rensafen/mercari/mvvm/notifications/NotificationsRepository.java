/*
 * Loads to-do and notification lists from the API, saving each raw response into the API cache
 * before parsing it into NotificationItem lists, and reads the same lists back from the cache when
 * offline. Fetching notifications also stores the newest entry's created time in preferences and
 * posts an event on the bus. The online streams run on whatever scheduler the subscriber chooses;
 * the offline ones subscribe on the io scheduler.
 */
package com.rensafen.mercari.mvvm.notifications;

import android.database.Cursor;

import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.mvvm.notifications.repository.BaseNotificationRepository;
import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

public class NotificationsRepository {

    private NotificationsApi api;
    private PreferenceStore store;

    public NotificationsRepository(NotificationsApi api, PreferenceStore store) {
        this.api = api;
        this.store = store;
    }

    public Observable<List<NotificationItem>> getTodoList() {
        return api.getTodoLists()
                .doOnNext(this::saveTodoResponse)
                .map(NotificationsRepository::parseTodos);
    }

    private void saveTodoResponse(ApiResult result) {
        // Uses the same cache id that requestTodoListSync reads, so the offline list shows the
        // last saved response.
        cacheResponse(result, 263);
    }

    private static List parseTodos(ApiResult result) {
        return NotificationItem.fromJsonArray(result.getJson().optJSONArray("data"),
                NotificationItem.Type.TODO);
    }

    public Observable<List<NotificationItem>> getNotifications() {
        return api.getNotifications()
                .doOnNext(this::saveNotificationResponse)
                .map(NotificationsRepository::parseNotifications);
    }

    private void saveNotificationResponse(ApiResult result) {
        JSONArray json = result.getJson().optJSONArray("data");
        if (json != null) {
            // Entry 0 is treated as the newest, and its created value is stored as the last
            // requested time. An empty array still writes whatever JsonUtils.optInt returns for a
            // null object.
            JSONObject revision = json.optJSONObject(0);
            store.putInt("last_notification_requested", JsonUtils.optInt(revision, "created"));
            EventBus.getDefault().post(new BaseNotificationRepository());
        }
        // queryNotificationsDb reads the matching default_262 table together with default_273.
        cacheResponse(result, 262);
    }

    private static List parseNotifications(ApiResult result) {
        return NotificationItem.fromJsonArray(result.getJson().optJSONArray("data"),
                NotificationItem.Type.NOTIFICATION);
    }

    private void cacheResponse(ApiResult result, int cacheId) {
        ApiCache cache = CacheManager.getInstance().getCache(cacheId);
        JSONObject params = new JSONObject();
        JSONObject meta = result.getJson().optJSONObject("meta");
        // Stale rows are deleted before the new response is inserted, both under the same empty
        // params object used later by the offline reads.
        cache.deleteStale(cacheId, params, meta);
        cache.insertResponse(result.getJson(), params);
    }

    public Observable<List<NotificationItem>> getTodoListOffline() {
        // fromCallable defers the cache read until subscription, and subscribeOn moves that read
        // onto the io scheduler.
        return Single.fromCallable(NotificationsRepository::requestTodoListSync)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    private static List<NotificationItem> requestTodoListSync() {
        ApiCache cache = CacheManager.getInstance().getCache(263);
        // Empty params match the key used when cacheResponse saved the to-do response.
        Cursor cursor = cache.queryPage(new JSONObject());
        return NotificationItem.fromCursor(cursor, NotificationItem.Type.TODO);
    }

    public Observable<List<NotificationItem>> getNotificationsOffline() {
        return Single.fromCallable(NotificationsRepository::queryNotificationsDb)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    private static List<NotificationItem> queryNotificationsDb() {
        // Merges two cache tables and sorts by pager_id in descending order; the json column of
        // each row is later parsed by CursorUtils.parseJsonColumn.
        String query = "select id,data_id,sub_id,json,pager_id, rowid as _id from default_262"
                + " union all"
                + " select id,data_id,sub_id,json,pager_id, rowid as _id from default_273"
                + " order by pager_id desc";
        Cursor cursor = DatabaseManager.query(query, new String[0]);
        return NotificationItem.fromCursor(cursor, NotificationItem.Type.NOTIFICATION);
    }
}
