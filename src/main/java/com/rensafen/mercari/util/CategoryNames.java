/*
 * Builds a display label for the selected search category from SearchKeys and the "Categories"
 * master array held in MasterCache.
 */
package com.rensafen.mercari.util;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.SearchKeys;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryNames {
    /**
     * カテゴリーIDからカテゴリーの名前をチェーンを作って取得する
     */
    public static String categoryPath(SearchKeys k) {
        String categoryPath = "";
        // A blank id or the id "0" gives an empty path.
        if (!Strings.isBlank(k.categoryId) && !k.categoryId.equals("0")) {
            String name = k.categoryName;
            categoryPath = name;
            List<String> ids = SearchUtil.splitList(k.categoryId);
            int count = ids.size();
            String clickedId = null;
            if (count > 0) {
                // Only the first id of the comma-separated list is looked up, and Integer.valueOf
                // requires it to be numeric.
                clickedId = ids.get(0);
            }
            if (clickedId != null) {
                final JSONArray categories = MasterCache.getMasterArray("Categories");
                final JSONObject category = MasterCache.findRootCategory(categories, Integer.valueOf(clickedId));
                // When the root found for the first id is a different category, the root name is
                // put in front, as in "RootName - ChildName". If the id is itself a root, or no
                // root is found, the plain name stays.
                if (category != null && category.optInt("id") != Integer.valueOf(clickedId)) {
                    categoryPath = category.optString("name") + " - " + name;
                }
            }
        }
        return categoryPath;
    }
}
