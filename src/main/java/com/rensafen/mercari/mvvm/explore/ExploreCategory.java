/*
 * Builds an ExploreCategory from one server JSON object, keeping the raw object and its name. The
 * numeric id picks a bundled icon and title string. Ids 1 to 10 get both; any other id gets a
 * default icon and no title resource.
 */
package com.rensafen.mercari.mvvm.explore;

import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ExploreCategory {
    /**
     * The raw object is kept so a click can pass it on unchanged; the fragment later reads its id
     * and name.
     */
    public JSONObject json;
    public int iconRes;
    public int titleRes;
    public String name;

    /**
     * The id is read with JsonUtils.optInt and drives only the icon and title choice below, while
     * the name is stored as sent.
     */
    public static ExploreCategory fromJson(JSONObject jsonObject) {
        ExploreCategory result = new ExploreCategory();
        int id = JsonUtils.optInt(jsonObject, "id");
        result.json = jsonObject;
        result.name = JsonUtils.optString(jsonObject, "name");

        switch (id) {
            case 1:
                result.iconRes = R.drawable.ic_icon_women;
                result.titleRes = R.string.explore_category_women;
                break;
            case 2:
                result.iconRes = R.drawable.ic_icon_baby_kids;
                result.titleRes = R.string.explore_category_baby_kids;
                break;
            case 3:
                result.iconRes = R.drawable.ic_icon_men;
                result.titleRes = R.string.explore_category_men;
                break;
            case 4:
                result.iconRes = R.drawable.ic_icon_home;
                result.titleRes = R.string.explore_category_home;
                break;
            case 5:
                result.iconRes = R.drawable.ic_icon_vintage;
                result.titleRes = R.string.explore_category_vintage;
                break;
            case 6:
                result.iconRes = R.drawable.ic_icon_beauty;
                result.titleRes = R.string.explore_category_beauty;
                break;
            case 7:
                result.iconRes = R.drawable.ic_icon_electronics;
                result.titleRes = R.string.explore_category_electronics;
                break;
            case 8:
                result.iconRes = R.drawable.ic_icon_handmade;
                result.titleRes = R.string.explore_category_handmade;
                break;
            case 9:
                result.iconRes = R.drawable.ic_icon_sports;
                result.titleRes = R.string.explore_category_sports;
                break;
            case 10:
                result.iconRes = R.drawable.ic_icon_other;
                result.titleRes = R.string.explore_category_other;
                break;
            // titleRes is left at its default 0 here, which makes ExploreCategoryAdapter show the
            // server-sent name instead of a string resource.
            default:
                result.iconRes = R.drawable.ic_icon_default;
                break;
        }

        return result;
    }
}
