/*
 * Keeps the shipping origin and duration of one listing in shared preferences, stored as a single
 * JSON string under one key, so a later listing can start from them. saveLastExhibit serializes an
 * instance with Gson and overwrites any earlier entry. hasLastExhibit checks that the key exists,
 * and loadLastExhibit reads the string back into a new object.
 */
package com.rensafen.mercari;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.GsonUtils;

public class LastExhibit {
    /**
     * The SerializedName strings fix the stored JSON keys. Renaming these fields keeps saved
     * entries readable, but changing an annotation string makes earlier entries load with that
     * field null.
     */
    @SerializedName("shipping_from_area")
    private Integer shippingFromArea;

    @SerializedName("shipping_from_area_name")
    private String shippingFromAreaName;

    @SerializedName("shipping_duration")
    private Integer shippingDuration;

    @SerializedName("shipping_duration_name")
    private String shippingDurationName;

    public static boolean hasLastExhibit() {
        SharedPreferences prefs = CommonPrefs.prefs();
        return prefs.contains(LAST_EXHIBIT_KEY);
    }

    public static LastExhibit loadLastExhibit() {
        SharedPreferences prefs = CommonPrefs.prefs();
        // When nothing has been saved, the default null is what reaches fromJson, so callers check
        // hasLastExhibit first.
        String json = prefs.getString(LAST_EXHIBIT_KEY, null);
        return GsonUtils.fromJson(json, LastExhibit.class);
    }

    public static void saveLastExhibit(LastExhibit instance) {
        String json = GsonUtils.toJson(instance);

        CommonPrefs.putString(LAST_EXHIBIT_KEY, json);
    }

    public Integer getShippingFromArea() {
        return shippingFromArea;
    }

    public void setShippingFromArea(Integer shippingFromArea) {
        this.shippingFromArea = shippingFromArea;
    }

    public String getShippingFromAreaName() {
        return shippingFromAreaName;
    }

    public void setShippingFromAreaName(String shippingFromAreaName) {
        this.shippingFromAreaName = shippingFromAreaName;
    }

    public Integer getShippingDuration() {
        return shippingDuration;
    }

    public void setShippingDuration(Integer shippingDuration) {
        this.shippingDuration = shippingDuration;
    }

    public String getShippingDurationName() {
        return shippingDurationName;
    }

    public void setShippingDurationName(String shippingDurationName) {
        this.shippingDurationName = shippingDurationName;
    }

    private static final String LAST_EXHIBIT_KEY = "last_exhibit";
}
