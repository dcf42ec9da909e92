/*
 * Holds one privacy review read from JSON and passes it between components as a Parcelable. The
 * JSON constructor uses opt getters, so a missing key gives 0 or an empty string instead of
 * throwing. The Parcel constructor and writeToParcel must keep the same field order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.rensafen.mercari.feature.privacy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One privacy consent the user is asked to accept or decline (privacy_review/gets). Status is
 * "not_determined" until the user answers.
 */
public class Review implements Parcelable {
    public final int id;
    public final int version;
    public final String title;
    public final String message;
    public final String policyUrl;
    public final String status;

    /**
     * Package-private, so code outside this package gets instances from fromJsonArray or CREATOR.
     */
    Review(JSONObject json) {
        id = json.optInt("review_id");
        version = json.optInt("version");
        title = json.optString("setting_title");
        message = json.optString("setting_description");
        policyUrl = json.optString("url");
        status = json.optString("status");
    }

    /**
     * Reads in exactly the order writeToParcel writes, two ints then four strings; changing one
     * order without the other shifts every later field.
     */
    private Review(Parcel in) {
        id = in.readInt();
        version = in.readInt();
        title = in.readString();
        message = in.readString();
        policyUrl = in.readString();
        status = in.readString();
    }

    /**
     * A null array gives an empty list.
     */
    public static List<Review> fromJsonArray(JSONArray array) {
        List<Review> reviews = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and such entries are
            // skipped, so the list can be shorter than the array.
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                reviews.add(new Review(json));
            }
        }
        return reviews;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(version);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(policyUrl);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
