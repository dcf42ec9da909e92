/*
 * One notification or to-do entry. Gson parses it from JSON, and args, intent and the list type
 * are attached afterwards; the static builders accept either a JSON array or a cursor over cached
 * rows. The row also supplies display values: the elapsed time, an HTML title with one keyword
 * coloured for to-do entries, and a visibility flag.
 */
package com.rensafen.mercari.mvvm.notifications;

import android.database.Cursor;
import android.text.Spanned;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationItem extends NotificationRow {

    public enum Type {
        TODO, NOTIFICATION
    }

    @SerializedName("created")
    public int created;

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("photo_url")
    public String photoUrl;

    @SerializedName("photo_type")
    public String photoType;

    @SerializedName("kind")
    public String kind;

    /**
     * Transient so Gson ignores it; fromJson fills it from the raw JSON, and it is null when the
     * key is absent.
     */
    public transient JSONObject args;

    public transient JSONObject intent;

    /**
     * Set by fromJson from the caller's argument; it decides whether the title gets keyword
     * colouring.
     */
    public transient Type type;

    private String[] highlightKeywords = {
            "dispatched", "ship", "rate", "payment", "rating", "response", "rating"
    };

    @Override
    public int getViewType() {
        return 1;
    }

    public String formatCreated() {
        return DateFormatter.getInstance().formatElapsed(created);
    }

    public static List<NotificationItem> fromJsonArray(JSONArray json, Type type) {
        List<NotificationItem> res = new ArrayList<>();
        for (int i = 0, size = json.length(); i < size; i++) {
            res.add(NotificationItem.fromJson(json.optJSONObject(i), type));
        }
        return res;
    }

    public static List<NotificationItem> fromCursor(Cursor cursor, Type type) {
        List<NotificationItem> res = new ArrayList<>();
        if (cursor != null) {
            // The cursor is read from its current position to the end and is not closed here; a
            // null cursor gives an empty list.
            while(cursor.moveToNext()) {
                res.add(fromJson(CursorUtils.parseJsonColumn(cursor), type));
            }
        }
        return res;
    }

    public static NotificationItem fromJson(JSONObject json, Type type) {
        NotificationItem res = GsonUtils.fromJson(json.toString(), NotificationItem.class);
        res.args = json.optJSONObject("args");
        res.intent = json.optJSONObject("intent");
        res.type = type;
        return res;
    }

    public Spanned getHighlightedTitle() {
        if (Strings.isBlank(title)) {
            return null;
        }
        String html = "<b>" + title + "</b>";
        // Notification titles are only bolded. To-do titles, and any other type including null, go
        // on to keyword colouring.
        if (type == Type.NOTIFICATION) {
            return Strings.fromHtml(html);
        }
        // Only the first keyword found is coloured, but replace colours every occurrence of it.
        // Matching is case-sensitive and works on substrings, so "Please rate" becomes <b>Please
        // <font ...>rate</font></b>.
        for (String keyword : highlightKeywords) {
            if (title.contains(keyword)) {
                html = html.replace(keyword, "<font color=\"#FF5A46\">" + keyword + "</font>");
                break;
            }
        }
        return Strings.fromHtml(html);
    }

    public int getVisibility() {
        // A blank title removes the view from layout, in line with getHighlightedTitle returning
        // null.
        return Strings.isBlank(title) ? View.GONE : View.VISIBLE;
    }

}
