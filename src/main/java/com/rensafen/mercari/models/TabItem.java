/*
 * Describes one tab built from server JSON and passes it between Android components as a
 * Parcelable. fromJsonArray turns an array into a list by calling fromJson on each object entry.
 * fromJson copies the fields and marks the default tab by copying its own id into defaultTabId.
 */
package com.rensafen.mercari.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tab item.
 */
public class TabItem implements Parcelable {

    /** id. */
    public int id;
    /** default. */
    public int defaultTabId = -1;

    /** name. */
    public String name;
    /** key type. */
    public String key;
    /** value. */
    public String value;
    /** apiに渡す際の値. */
    public String apiValue;


    public TabItem() {
    }

    public static ArrayList<TabItem> fromJsonArray(final JSONArray array) {
        final ArrayList<TabItem> list = new ArrayList<>();

        // A null array gives an empty list, never null.
        if (array == null) {
            return list;
        }

        TabItem item;
        final int size = array.length();
        for (int i = 0; i < size; i++) {
            // optJSONObject returns null for entries that are not objects. Those entries are
            // skipped, so the list can be shorter than the array.
            final JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                item = TabItem.fromJson(obj);
                list.add(item);
            }
        }

        return list;

    }

    /**
     * JSONObjectからのコンバート.
     *
     * @param obj json object
     * @return item
     */
    static TabItem fromJson(final JSONObject obj) {
        if (obj == null) {
            return null;
        }

        TabItem item = new TabItem();

        item.id = JsonUtils.optInt(obj, "id");
        item.name = JsonUtils.optString(obj, "name");
        item.key = JsonUtils.optString(obj, "key");
        item.value = JsonUtils.optString(obj, "value");
        item.apiValue = JsonUtils.optString(obj, "api_value");

        // defaultTabId stays -1 unless is_default is true. Example: {"id":3,"is_default":true}
        // gives id 3 and defaultTabId 3.
        final boolean isDefault = JsonUtils.optBoolean(obj, "is_default");

        if (isDefault) {
            item.defaultTabId = item.id;
        }

        return item;
    }

    /**
     * CREATOR.
     */
    public static final Parcelable.Creator<TabItem> CREATOR = new Parcelable.Creator<TabItem>() {

        @Override
        public TabItem createFromParcel(final Parcel source) {
            // Rebuilds the item through the private constructor, which reads the parcel in write
            // order.
            return new TabItem(source);
        }

        @Override
        public TabItem[] newArray(final int size) {
            return new TabItem[size];
        }
    };

    /**
     * Reads must follow the order in writeToParcel: id, name, key, value, apiValue, defaultTabId.
     */
    private TabItem(final Parcel source) {
        id = source.readInt();
        name = source.readString();
        key = source.readString();
        value = source.readString();
        apiValue = source.readString();
        defaultTabId = source.readInt();
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes six values in the order the private parcel constructor reads them. Changing one
        // side without the other shifts every later field.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(apiValue);
        dest.writeInt(defaultTabId);
    }

    @Override
    public String toString() {
        return "TabItem [id=" + id + ", defaultTabId=" + defaultTabId + ", name=" + name + ", key=" + key + ", value="
                + value + ", apiValue=" + apiValue + "]";
    }


}
