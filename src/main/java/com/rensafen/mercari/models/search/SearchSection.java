/*
 * Gson model of a titled search section that carries its search parameters. The static helpers
 * turn JSON into a list of sections.
 */
package com.rensafen.mercari.models.search;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class SearchSection {

    @SerializedName("title")
    String title;

    @SerializedName("subtitle")
    String subtitle;

    @SerializedName("search_params")
    SearchParams searchParams;

    public SearchSection() {
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    /**
     * Serializes the array back to text and reuses parseJson.
     */
    public static List<SearchSection> parseJsonArray(JSONArray jsonArray) {
        return parseJson(jsonArray.toString());
    }

    /**
     * A TypeToken captures the generic List<SearchSection> type, which a plain class literal
     * cannot express, so GsonUtils can build the typed list.
     */
    public static List<SearchSection> parseJson(final String sections) {
        Type type = new TypeToken<List<SearchSection>>(){}.getType();
        return GsonUtils.fromJson(sections, type);
    }

}
