/*
 * Builds the result Intent for a parent-category picker, carrying the chosen ids and display names
 * under select_id and select_name. The ids list holds the previously selected ids. A "0" among
 * them marks the overall choice, which buildResultIntent also writes when everything is selected.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Intent;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategorySearchIntent {
    protected List<String> ids;

    public CategorySearchIntent(List<String> ids) {
        this.ids = ids;
    }

    public Intent buildResultIntent(boolean allSelected, int[] selectedParents, JSONArray parentCats) {
        String selectedPrntIds;
        String selectedPrntNames;

        if (allSelected) {
            selectedPrntIds = "0";
            selectedPrntNames = SearchKeys.OVERALL_NAME;
        } else {
            // Each selected position is looked up in parentCats, and positions that throw
            // JSONException are skipped, so the joined ids and names can be shorter than the
            // selection. For positions {0, 2}, entries 0 and 2 contribute their ids and names in
            // that order.
            if (selectedParents != null && selectedParents.length > 0) {
                ArrayList<String> rawCatIds = new ArrayList<>();
                ArrayList<String> rawCatNames = new ArrayList<>();
                for (int position : selectedParents) {
                    try {
                        rawCatIds.add(parentCats.getJSONObject(position).optString("id"));
                        rawCatNames.add(parentCats.getJSONObject(position).optString("name"));
                    } catch (JSONException ignore) {
                    }
                }
                selectedPrntIds = SearchUtil.joinWithComma(rawCatIds);
                selectedPrntNames = SearchUtil.joinWithSpace(rawCatNames);
            } else {
                // No selection yields an empty id string with the not-specified name.
                selectedPrntIds = "";
                selectedPrntNames = SearchKeys.NOT_SPECIFIED_NAME;
            }
        }

        return makeIntent(selectedPrntIds, selectedPrntNames);
    }

    public List<String> getIds() {
        return this.ids != null ? this.ids : new ArrayList<String>();
    }

    public boolean hasOverallSelected() {
        if (this.ids == null) {
            return false;
        }
        return this.ids.contains("0");
    }

    Intent makeIntent(String catId, String catName) {
        Intent data = new Intent();
        data.putExtra("select_id", catId);
        data.putExtra("select_name", catName);
        return data;
    }
}
