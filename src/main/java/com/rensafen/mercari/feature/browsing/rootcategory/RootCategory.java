/*
 * Serializable model of a top-level category built from one JSON object. createRootCategory reads
 * id and name through JsonUtils, keeps the whole object as text in data, and picks a drawable for
 * iconRes from the id. RootCategoryViewHolder reads id for transition names, name for the label
 * and iconRes for the image.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import android.support.annotation.DrawableRes;

import com.rensafen.mercari.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class RootCategory implements Serializable {

    public int id;
    public String name;
    /**
     * Full source JSON as json.toString(), so the complete record travels with the serialized
     * object.
     */
    public String data;
    /**
     * 0 means no icon; only createRootCategory assigns it.
     */
    @DrawableRes public int iconRes;

    public static RootCategory createRootCategory(JSONObject json) {
        RootCategory category = new RootCategory();
        // Whatever JsonUtils.optInt returns for a missing or odd id goes straight into the switch
        // below, so any value outside 1–10 leaves iconRes at 0.
        category.id = JsonUtils.optInt(json, "id");
        category.name = JsonUtils.optString(json, "name");
        category.data = json.toString();
        // Ids outside 1–10 match no case and leave iconRes at 0, and RootCategoryViewHolder then
        // clears the image. The order of the cases has no effect.
        switch (category.id) {
            case 1:
                category.iconRes = R.drawable.category_womenswear;
                break;
            case 3:
                category.iconRes = R.drawable.category_menswear;
                break;
            case 6:
                category.iconRes = R.drawable.category_beauty;
                break;
            case 2:
                category.iconRes = R.drawable.category_baby_and_kids;
                break;
            case 5:
                category.iconRes = R.drawable.category_vintage_and_collectibles;
                break;
            case 7:
                category.iconRes = R.drawable.category_electronics;
                break;
            case 9:
                category.iconRes = R.drawable.category_sports_and_leisure;
                break;
            case 4:
                category.iconRes = R.drawable.category_home;
                break;
            case 8:
                category.iconRes = R.drawable.category_handmade;
                break;
            case 10:
                category.iconRes = R.drawable.category_other;
                break;
        }
        return category;
    }

}
