/*
 * Reads the "meta" object of a search response into the three id lists with Gson. When "meta" is
 * missing, it returns an empty instance whose lists are all null.
 */
package com.rensafen.mercari.models.search;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class DetailSearchMeta {

    public List<Integer> item_category_root_ids;
    public List<Integer> item_category_parent_ids;
    public List<Integer> item_size_parent_ids;

    public static DetailSearchMeta parseDetailSearchMeta(JSONObject jsonObject) {
        JSONObject metaJsonObject = jsonObject.optJSONObject("meta");
        if (metaJsonObject == null) {
            return new DetailSearchMeta();
        }
        return new Gson().fromJson(metaJsonObject.toString(), DetailSearchMeta.class);
    }
}
