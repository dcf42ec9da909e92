/*
 * Builds a reputation message from the JSON held in a cursor row. The nested user fields and the
 * top-level message fields are copied into public fields.
 */
package com.rensafen.mercari.models;

import android.database.Cursor;

import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class ReputationMessage {

    public String userId;
    public String userName;
    public String userThumbnailUrl;
    public String userStatus;

    public int createdAt;
    public String message;
    public String subject;
    public String fame;

    public static ReputationMessage fromCursor(Cursor cursor) {

        ReputationMessage item = new ReputationMessage();

        JSONObject data = CursorUtils.parseJsonColumn(cursor);
        // user is null when the key is missing or not an object, and it is passed unchanged to the
        // JsonUtils calls below. data is used directly, so it must not be null.
        JSONObject user = data.optJSONObject("user");

        item.userId = JsonUtils.optString(user, "id");
        item.userName = JsonUtils.optString(user, "name");
        item.userStatus = JsonUtils.optString(user, "status");
        item.userThumbnailUrl = JsonUtils.optString(user, "photo_thumbnail_url");
        item.fame = JsonUtils.optString(data, "fame");
        item.message = JsonUtils.optString(data, "message");
        // The created value is read as an int into createdAt, while every other field is read as a
        // string.
        item.createdAt = JsonUtils.optInt(data, "created");
        item.subject = JsonUtils.optString(data, "subject");

        return item;
    }
}
