/*
 * Shipping destination record that Gson parses from JSON, singly or as a list. equalsAddress
 * compares the address fields, ignoring id and the three flags. putAddressParams copies the fields
 * into a JSON request object, omitting blank values except zip_code2. getDestinationSpannableText
 * lays the address out as styled multi-line text.
 */
package com.rensafen.mercari.models;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Destination implements Serializable {

    public String id;

    public String zip_code1;
    public String zip_code2;

    public String family_name;
    public String family_name_kana;
    public String first_name;
    public String first_name_kana;

    public String prefecture;
    public String city;
    public String address1;
    public String address2;

    public String telephone;

    /**
     * These flags, like id, are not compared by equalsAddress.
     */
    public boolean is_last_touched;
    public boolean is_trading;
    public boolean is_default;

    /**
     * Compares eleven fields with Strings.equalsNullSafe and returns false on the first
     * difference. A null argument is never equal.
     */
    public boolean equalsAddress(Destination other) {
        if (other == null) {
            return false;
        }
        if (!Strings.equalsNullSafe(zip_code1, other.zip_code1)) {
            return false;
        }
        if (!Strings.equalsNullSafe(zip_code2, other.zip_code2)) {
            return false;
        }
        if (!Strings.equalsNullSafe(family_name, other.family_name)) {
            return false;
        }
        if (!Strings.equalsNullSafe(family_name_kana, other.family_name_kana)) {
            return false;
        }
        if (!Strings.equalsNullSafe(first_name, other.first_name)) {
            return false;
        }
        if (!Strings.equalsNullSafe(first_name_kana, other.first_name_kana)) {
            return false;
        }
        if (!Strings.equalsNullSafe(prefecture, other.prefecture)) {
            return false;
        }
        if (!Strings.equalsNullSafe(city, other.city)) {
            return false;
        }
        if (!Strings.equalsNullSafe(address1, other.address1)) {
            return false;
        }
        if (!Strings.equalsNullSafe(address2, other.address2)) {
            return false;
        }
        if (!Strings.equalsNullSafe(telephone, other.telephone)) {
            return false;
        }
        return true;
    }

    public void putAddressParams(final JSONObject params) {
        putAddressParams(params, "id", id);
        putAddressParams(params, "zip_code1", zip_code1);
        // zip_code2 goes to JsonUtils.putOpt even when blank, unlike the other fields.
        putAddressParamsForEmpty(params, "zip_code2", zip_code2);
        putAddressParams(params, "family_name", family_name);
        putAddressParams(params, "first_name", first_name);
        putAddressParams(params, "family_name_kana", family_name_kana);
        putAddressParams(params, "first_name_kana", first_name_kana);
        putAddressParams(params, "prefecture", prefecture);
        putAddressParams(params, "city", city);
        putAddressParams(params, "address1", address1);
        putAddressParams(params, "address2", address2);
        putAddressParams(params, "telephone", telephone);
    }

    private void putAddressParams(final JSONObject params, final String to, final String from) {
        // Blank values are not written, so the key is left as it was in params.
        if (!Strings.isBlank(from)) {
            JsonUtils.putOpt(params, to, from);
        }
    }

    private void putAddressParamsForEmpty(final JSONObject params, final String to, final String from) {
        JsonUtils.putOpt(params, to, from);
    }

    public static Destination parseJson(final JSONObject json) {
        return new Gson().fromJson(json.toString(), Destination.class);
    }

    public static List<Destination> parseList(final JSONArray json) {
        return parseList(json.toString());
    }

    /**
     * The TypeToken keeps the List element type, so Gson builds Destination objects rather than
     * maps.
     */
    public static List<Destination> parseList(final String json) {
        final Type type = new TypeToken<List<Destination>>(){}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Builds four lines. The first is "first family" in bold, the second is "address1 address2",
     * the third is the city followed by the prefecture, and the fourth is the postcode. The last
     * two lines are drawn at 0.8 size.
     */
    public SpannableStringBuilder getDestinationSpannableText() {
        final SpannableStringBuilder builder = SpannableStringBuilder.valueOf(first_name);
        builder.append(" ").append(family_name).append("\n");
        // The span covers only the name line appended so far. Being exclusive at both ends, it
        // does not spread to the text appended later.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(address1).append(" ").append(address2).append("\n");
        // Marks where the smaller-text region begins.
        final int start = builder.length();
        builder.append(city);
        // On low-end devices the prefecture is left out.
        if (!ThresholdConfig.isLowEndDevice()) {
            builder.append(" ").append(prefecture);
        }
        // The two postcode parts are joined with no separator: "123" and "4567" give "1234567". A
        // blank second part adds nothing.
        builder.append("\n").append(zip_code1).append(Strings.isBlank(zip_code2) ? "" : zip_code2);
        builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
