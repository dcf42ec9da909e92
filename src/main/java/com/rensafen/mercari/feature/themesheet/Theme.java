/*
 * Holds one theme as the server returns it, and Gson maps each JSON key onto a field through its
 * SerializedName annotation.
 */
package com.rensafen.mercari.feature.themesheet;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * A class representing a theme
 */
public class Theme {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("description")
    String description;

    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("position")
    int position;

    @SerializedName("preference")
    boolean preference;

    /**
     * The array is turned back into JSON text and read with a TypeToken, so the list elements come
     * out as Theme objects.
     */
    public static List<Theme> parseList(JSONArray themes) {
        return GsonUtils.fromJson(themes.toString(), new TypeToken<List<Theme>>() {}.getType());
    }

}
