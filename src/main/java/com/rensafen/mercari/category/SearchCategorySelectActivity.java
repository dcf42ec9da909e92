/*
 * Search-side category picker that puts an all row at the top of each middle and bottom list and,
 * when a category is picked, opens search results for it. Picking all stands for the parent
 * category, so its name is replaced with the root or parent name kept by the base class.
 */
package com.rensafen.mercari.category;

import android.os.Bundle;

import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

@Deprecated
public class SearchCategorySelectActivity extends CategorySelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOverallCategory();
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_search_category_select);
    }

    /**
     * Uses the current categoryId, which the base onItemClick has just set to the tapped parent
     * before building the child list, so the all row carries the parent's id.
     */
    private JSONObject buildOverallObject() {
        final JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "name", getResources().getString(R.string.custom_all));
        JsonUtils.putOpt(json, "id", categoryId);
        return json;
    }

    @Override
    protected List<JSONObject> toJsonObjectList(JSONArray jsonArray) {
        List<JSONObject> objectList = super.toJsonObjectList(jsonArray);
        // The top list is built while level is still 1, so it gets no all row.
        if(super.level != 1) {
            objectList.add(0, buildOverallObject());
        }
        return objectList;
    }

    @Override
    void onCategoryChosen(String categoryName, JSONObject clickedContent) {

        SearchKeys keys = new SearchKeys();
        keys.categoryId = clickedContent.optString("id");
        keys.categoryName = categoryName;
        keys.searchType = "category";
        startActivity(new SearchResultActivity.SearchResultIntentBuilder(this)
                .setSearchKeys(keys)
                .setPascalSearchType(keys.searchType)
                .setSearchFrom(getIntent().getStringExtra("search_from"))
                .build());
    }

    @Override
    protected String getCategoryName(JSONObject jsonObject) {
        // The base class raised level before calling this, so level is lowered back to the list
        // the tap came from. For example, after a top category is opened (level 2), tapping all
        // raises level to 3, this lowers it to 2, and rootCategoryName is returned.
        level--;
        String categoryName = super.getCategoryName(jsonObject);
        if(getResources().getString(R.string.custom_all).equals(categoryName)) { // when select 全て
            switch (level) {
                case 2:
                    categoryName = super.rootCategoryName;
                    break;
                case 3:
                    categoryName = super.parentCategoryName;
                    break;
            }
        }
        return categoryName;
    }

    private void setOverallCategory() {
        //　Overallカテゴリには決まった名前がある
        categoryName = SearchKeys.OVERALL_NAME;
        categoryId = 0;
    }
}
