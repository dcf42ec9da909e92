/*
 * Holds the chosen size group id and name and builds the result Intent for a size selection
 * screen. buildIntent picks one of three encodings: the whole group as "g" plus the id, nothing
 * selected, or a joined list of ids and names read from the sizeGroups JSON array. The group id
 * and name are set through setters or restored from a Bundle, so restoreState must come before
 * building an intent after recreation. Every result goes through buildResultIntent, which writes
 * select_id, select_name and item_size_parent_ids.
 */
package com.rensafen.mercari.sizefilter;

import android.content.Intent;
import android.os.Bundle;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.SearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * サイズグループ選択らしい
 */
public class SizeGroupSelection {
    private static final String KEY_ITEM_SIZE_GROUP_NAME = "item_size_group_name";
    private static final String KEY_ITEM_SIZE_GROUP_ID = "item_size_group_id";
    private int sizeGroupId;
    /**
     * 選択されたサイズグループの名前
     */
    private String sizeGroupName;
    private List<String> selectedIds;

    public SizeGroupSelection(List<String> ids) {
        this.selectedIds = ids;
    }

    public Intent buildIntent(boolean all, int[] sizes, JSONArray sizeGroups) {
        String result;
        String resultName;
        ArrayList<Integer> ids = new ArrayList<>();
        // Selecting the whole group encodes it as "g" plus its id; for example, group 5 gives
        // "g5", and the parent id list stays empty.
        if (all) {
            result = "g" + Integer.toString(this.sizeGroupId);
            resultName = this.sizeGroupName;
        } else if (sizes == null || sizes.length <= 0) {
            result = "";
            resultName = SearchKeys.NOT_SPECIFIED_NAME;
        } else {
            List<String> pendingIds = new ArrayList<>();
            List<String> pendingNames = new ArrayList<>();
            // Each entry of sizes is an index into sizeGroups; an entry whose lookup throws is
            // skipped, and the others are still used.
            for (int idx : sizes) {
                try {
                    pendingIds.add(sizeGroups.getJSONObject(idx).optString("id"));
                    pendingNames.add(sizeGroups.getJSONObject(idx).optString("name"));
                } catch (JSONException e) {
                    // TODO -- error handling?
                }
            }
            // Only individual sizes carry the group id as their parent; for example, indexes {0,
            // 2} pointing at ids "101" and "103" give the two ids joined and a parent list holding
            // sizeGroupId.
            ids = new ArrayList(Arrays.asList(new Integer[]{this.sizeGroupId}));
            result = SearchUtil.joinWithComma(pendingIds);
            resultName = SearchUtil.joinWithSpace(pendingNames);
        }
        return buildResultIntent(result, resultName, ids);
    }

    public Intent buildDefaultIntent(int sizeGroupId) {
        // Always yields select id "0" with the overall name and no parent ids.
        return buildResultIntent("0", SearchKeys.OVERALL_NAME, new ArrayList());
    }

    public List<String> getSelectedIds() {
        // Returns a fresh empty list instead of null, so callers need no null check.
        return selectedIds != null ? selectedIds : new ArrayList<>();
    }

    public boolean isDefaultGroup() {
        // True when the stored group id equals the id SearchUtil.parseGroupId reads from the
        // selected ids.
        return sizeGroupId == SearchUtil.parseGroupId(selectedIds);
    }

    public void restoreState(Bundle bundle) {
        // Reading a Bundle without these keys gives a null name and an id of 0.
        sizeGroupName = bundle.getString(KEY_ITEM_SIZE_GROUP_NAME);
        sizeGroupId = bundle.getInt(KEY_ITEM_SIZE_GROUP_ID);
    }

    public void saveState(Bundle outState) {
        outState.putString(KEY_ITEM_SIZE_GROUP_NAME, sizeGroupName);
        outState.putInt(KEY_ITEM_SIZE_GROUP_ID, sizeGroupId);
    }

    public void setSizeGroupId(int id) {
        this.sizeGroupId = id;
    }

    public void setSizeGroupName(String name) {
        this.sizeGroupName = name;
    }

    public int getSizeGroupId() {
        return sizeGroupId;
    }

    public String getSizeGroupName() {
        return sizeGroupName;
    }

    Intent buildResultIntent(String selectId, String selectName, ArrayList<Integer> ids) {
        Intent intent = new Intent();
        intent.putExtra("select_id", selectId);
        intent.putExtra("select_name", selectName);
        intent.putIntegerArrayListExtra("item_size_parent_ids", ids);
        return intent;
    }
}
