/*
 * Tracks a root and parent category and turns a leaf-category selection into a result Intent with
 * ids, names and the root and parent id lists. Callers set the root and parent through the setters
 * or restoreState before building intents, since rootId and parentId otherwise stay 0. saveState
 * and restoreState use the same four bundle keys, so this context survives activity recreation.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Intent;
import android.os.Bundle;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.SearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategorySelection {

    private String rootName;
    private String parentName;
    private int rootId;
    private int parentId;
    /**
     * Previously selected ids as strings; may be null, which getSelectedIds turns into an empty
     * list.
     */
    private List<String> selectedIds;

    public CategorySelection(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public Intent buildIntent(boolean allSelected, int[] selectedLeaves, JSONArray leafCats) {
        String selectedLeafIds;
        String selectedLeafNames;
        ArrayList<Integer> rootCategoryIds = new ArrayList<>();
        ArrayList<Integer> parentCategoryIds = new ArrayList<>();

        // Selecting all leaves stands for the parent itself: its id and name are sent, with only
        // the root in the root list and an empty parent list.
        if (allSelected) {
            selectedLeafIds = Integer.toString(parentId);
            selectedLeafNames = parentName;
            rootCategoryIds = new ArrayList<>(Arrays.asList(rootId));
        } else {
            if (selectedLeaves != null && selectedLeaves.length > 0) {
                ArrayList<String> rawLeafIds = new ArrayList<>();
                ArrayList<String> rawLeafNames = new ArrayList<>();
                for (int position : selectedLeaves) {
                    try {
                        rawLeafIds.add(leafCats.getJSONObject(position).optString("id"));
                        rawLeafNames.add(leafCats.getJSONObject(position).optString("name"));
                    } catch (JSONException ignore) {
                    }
                }
                // For a partial selection both ancestor lists hold one entry; with rootId 3 and
                // parentId 12 they are [3] and [12].
                rootCategoryIds = new ArrayList<>(Arrays.asList(rootId));
                parentCategoryIds = new ArrayList<>(Arrays.asList(parentId));
                selectedLeafIds = SearchUtil.joinWithComma(rawLeafIds);
                selectedLeafNames = SearchUtil.joinWithSpace(rawLeafNames);
            } else {
                // With nothing selected, both ancestor lists stay empty.
                selectedLeafIds = "";
                selectedLeafNames = SearchKeys.NOT_SPECIFIED_NAME;
            }
        }

        return makeCategoryIntent(selectedLeafIds, selectedLeafNames, rootCategoryIds, parentCategoryIds);
    }

    /**
     * Step 1 yields the overall choice with id "0" and step 2 the root category by itself; any
     * other step returns null.
     */
    public Intent intentForStep(int step) {
        switch (step) {
            case 1: {
                return makeCategoryIntent("0", SearchKeys.OVERALL_NAME, new ArrayList<Integer>(), new ArrayList<Integer>());
            }
            case 2: {
                return makeCategoryIntent(Integer.toString(rootId), rootName, new ArrayList<Integer>(), new ArrayList<Integer>());
            }
            default: {
                break;
            }
        }
        return null;
    }

    public List<String> getSelectedIds() {
        return selectedIds != null ? selectedIds : new ArrayList<String>();
    }

    public boolean isParentSelected() {
        // True when the stored selection contains the parent's id as a string, the same id
        // buildIntent sends when all leaves are selected; for parentId 12 it looks for "12".
        return CollectionUtils.contains(selectedIds, Integer.toString(parentId));
    }

    /**
     * The bundle must be non-null; missing keys leave the names null and the ids 0.
     */
    public void restoreState(Bundle savedInstanceState) {
        rootName = savedInstanceState.getString("category_root_name");
        parentName = savedInstanceState.getString("category_parent_name");
        rootId = savedInstanceState.getInt("category_root_id");
        parentId = savedInstanceState.getInt("category_parent_id");
    }

    public void saveState(Bundle outState) {
        outState.putString("category_root_name", rootName);
        outState.putString("category_parent_name", parentName);
        outState.putInt("category_root_id", rootId);
        outState.putInt("category_parent_id", parentId);
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * Both lists are attached on every path, and are empty when they do not apply.
     */
    Intent makeCategoryIntent(String catIds, String catNames, ArrayList<Integer> rootCategoryIds, ArrayList<Integer> parentCategoryIds) {
        Intent data = new Intent();
        data.putExtra("select_id", catIds);
        data.putExtra("select_name", catNames);
        data.putIntegerArrayListExtra("item_category_root_ids", rootCategoryIds);
        data.putIntegerArrayListExtra("item_category_parent_ids", parentCategoryIds);
        return data;
    }

}
