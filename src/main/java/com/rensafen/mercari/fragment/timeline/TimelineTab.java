/*
 * Holds one timeline tab's settings parsed from JSON and passes it between components as a
 * Parcelable. The parameters field stays a raw JSON string and is parsed only when parseParameters
 * is called.
 */
package com.rensafen.mercari.fragment.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TimelineTab implements Parcelable {
    public String tabId;
    public String type;
    public String name;
    public String parameters;
    public int position;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the fields.
     */
    private TimelineTab(Parcel in) {
        tabId = in.readString();
        type = in.readString();
        name = in.readString();
        parameters = in.readString();
        position = in.readInt();
    }

    public TimelineTab() {
    }

    @Override
    public int describeContents() {
        // Zero, because the tab holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tabId);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(parameters);
        dest.writeInt(position);
    }

    public static final Creator<TimelineTab> CREATOR =
            new Creator<TimelineTab>() {
                public TimelineTab createFromParcel(Parcel in) {
                    return new TimelineTab(in);
                }

                public TimelineTab[] newArray(int size) {
                    return new TimelineTab[size];
                }
            };

    /**
     * An unparseable or empty parameters string gives an empty object rather than an exception, so
     * callers see missing keys.
     */
    public JSONObject parseParameters() {
        try {
            return new JSONObject(parameters);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static TimelineTab fromJson(JSONObject obj) {
        TimelineTab tab = new TimelineTab();
        // A missing string key becomes an empty string; the name is also upper-cased for display.
        tab.tabId = JsonUtils.optStringOrDefault(obj, "id", "");
        tab.name = JsonUtils.optStringOrDefault(obj, "name", "").toUpperCase();
        tab.type = JsonUtils.optStringOrDefault(obj, "type", "");
        tab.parameters = JsonUtils.optStringOrDefault(obj, "parameters", "");
        tab.position = JsonUtils.optInt(obj, "position");
        return tab;
    }

    /**
     * Keeps the array's order; throws JSONException when an element is not a JSON object.
     */
    public static List<TimelineTab> fromJsonArray(JSONArray arr) throws JSONException {
        List<TimelineTab> tabList = new ArrayList<>();
        int len = arr.length();
        for (int i = 0 ; i < len ; i++) {
            tabList.add(fromJson(arr.getJSONObject(i)));
        }
        return tabList;
    }
}
