/*
 * Flat model of one category node read from JSON, with the source object kept alongside the parsed
 * fields.
 */
package com.rensafen.mercari.feature.browsing.category;

import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class CategoryItem {
    public int id;
    public String name;
    public int rootCategoryId;
    public int parentCategoryId;
    public JSONObject json;

    public static CategoryItem fromJson(JSONObject json) {
        CategoryItem item = new CategoryItem();
        item.id = JsonUtils.optInt(json, "id");
        item.name = JsonUtils.optString(json, "name");
        item.rootCategoryId = JsonUtils.optInt(json, "root_category_id");
        item.parentCategoryId = JsonUtils.optInt(json, "parent_category_id");
        // The raw object is kept because CategoryViewModel reads its "child" array to build the
        // sub-rows.
        item.json = json;
        return item;
    }
}
