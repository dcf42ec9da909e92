/*
 * Models a return reason, a numeric id with a description. A list of them is parsed from a JSON
 * array through Gson, and each one is passed between Android components as a Parcelable.
 */
package com.rensafen.mercari.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class ReturnReason implements Parcelable {
    int id;
    String description;

    protected ReturnReason(Parcel in) {
        // Reads the fields in the same order that writeToParcel writes them; a change to one side
        // must be mirrored in the other.
        id = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReturnReason> CREATOR = new Creator<ReturnReason>() {
        @Override
        public ReturnReason createFromParcel(Parcel in) {
            return new ReturnReason(in);
        }

        @Override
        public ReturnReason[] newArray(int size) {
            return new ReturnReason[size];
        }
    };

    /**
     * The array is turned back into a string and mapped by GsonUtils, so the JSON keys must match
     * the field names id and description.
     */
    public static List<ReturnReason> parseJsonArray(JSONArray arr){
        Type type = new TypeToken<List<ReturnReason>>() {}.getType();
        return GsonUtils.fromJson(arr.toString(), type);
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
