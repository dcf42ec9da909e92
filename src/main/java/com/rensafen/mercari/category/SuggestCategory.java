/*
 * Category suggestion with names, ids and optional size and brand group ids. It is parsed from
 * JSON with Gson and passed between screens as a Parcelable.
 */
package com.rensafen.mercari.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class SuggestCategory implements Parcelable {
    /**
     * Marks an absent group id. The has methods treat any value above it, including 0, as present.
     */
    private static final int NO_GROUP_ID = -1;

    public String root_category_name;
    public String parent_category_name;
    public String name;
    public int parent_category_id;
    public int root_category_id;
    // -1: no size group
    public int size_group_id = NO_GROUP_ID;
    public int id;
    // -1: no brand group
    public int brand_group_id = NO_GROUP_ID;

    public SuggestCategory() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so changing one without the
     * other mixes up values.
     */
    protected SuggestCategory(Parcel in) {
        root_category_name = in.readString();
        parent_category_name = in.readString();
        name = in.readString();
        parent_category_id = in.readInt();
        root_category_id = in.readInt();
        size_group_id = in.readInt();
        id = in.readInt();
        brand_group_id = in.readInt();
    }

    /**
     * Gson fills the public fields by matching JSON key names to field names.
     */
    public static List<SuggestCategory> parseJsonArray(JSONArray refined) {
        Type type = new TypeToken<List<SuggestCategory>>() {
        }.getType();
        return GsonUtils.fromJson(refined.toString(), type);
    }

    public boolean hasSizeGroupId() {
        return size_group_id > NO_GROUP_ID;
    }

    public boolean hasBrandGroupId() {
        return brand_group_id > NO_GROUP_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(root_category_name);
        dest.writeString(parent_category_name);
        dest.writeString(name);
        dest.writeInt(parent_category_id);
        dest.writeInt(root_category_id);
        dest.writeInt(size_group_id);
        dest.writeInt(id);
        dest.writeInt(brand_group_id);
    }

    /**
     * Lets Android rebuild single instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<SuggestCategory> CREATOR = new Creator<SuggestCategory>() {
        @Override
        public SuggestCategory createFromParcel(Parcel source) {
            return new SuggestCategory(source);
        }

        @Override
        public SuggestCategory[] newArray(int size) {
            return new SuggestCategory[size];
        }
    };
}
