/*
 * Lets the user pick sizes across two levels. Depth 1 lists size groups from the master cache;
 * depth 2 lists the sizes of one group with multiple selection through SelectionController. If the
 * group id passed in is found in the master cache, the screen opens directly at depth 2 for that
 * group, and back then closes the screen instead of returning to the group list.
 * SizeGroupSelection holds the chosen group and builds every result intent. Each result intent is
 * returned with RESULT_OK just before the screen finishes.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensafen.mercari.adapter.SearchFilterParentAdapter;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.sizefilter.IdOrCodeMatcher;
import com.rensafen.mercari.sizefilter.SizeGroupSelection;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.SelectionController;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * サイズ選択画面です。
 */
public class SearchFilterSizeSelectActivity extends SearchFilterBaseActivity implements AdapterView.OnItemClickListener, SelectionController.SelectionListener {
    /**
     * Size ids selected before opening, read from the "search_item_selected_ids" extra.
     */
    private List<String> selectedIds;
    /**
     * Parent size ids given to the group list's matcher at depth 1.
     */
    private List<Integer> parentSizeIds;

    private SizeGroupSelection sizeSelection;
    /**
     * True when the screen opened directly into a known group; back navigation then closes the
     * screen instead of popping a level.
     */
    private boolean sizeGroupOnly;
    private ListView listView;
    private SelectionController selectionView;

    public static Intent createIntent(Context context, SearchKeys searchKeys, int sizeGroup) {
        Intent intent = new Intent(context, SearchFilterSizeSelectActivity.class);
        intent.putStringArrayListExtra("search_item_selected_ids", new ArrayList<>(SearchUtil.splitList(searchKeys.sizeId)));
        intent.putIntegerArrayListExtra("item_size_parent_ids", searchKeys.item_size_parent_ids == null ? new ArrayList<>() : new ArrayList<>(searchKeys.item_size_parent_ids));
        // Read back in initSizeGroup with a default of 0 when the extra is absent.
        intent.putExtra("size_group_id", sizeGroup);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_size_select);
        final Intent intent = getIntent();
        selectedIds = intent.getStringArrayListExtra("search_item_selected_ids");
        parentSizeIds = intent.getIntegerArrayListExtra("item_size_parent_ids");
        sizeSelection = new SizeGroupSelection(selectedIds);
        listView = (ListView) findViewById(R.id.search_filter_list);
        selectionView = new SelectionController();

        // retain state
        if (savedInstanceState != null) {
            // Restores the chosen group and the controller state before initSizeGroup draws the
            // list.
            sizeSelection.restoreState(savedInstanceState);
            selectionView.restoreState(savedInstanceState);
        }

        selectionView.bindDecisionButton(findViewById(R.id.search_filter_decision));
        initSizeGroup();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sizeSelection.saveState(outState);
        selectionView.saveState(outState);
    }

    @Override
    public void onHierarchyChanged() {
        final int depth = getHierarchy();
        selectionView.setButtonsVisibility(View.GONE);
        showLevel(depth);
        updateTitle(depth);
    }

    void initSizeGroup() {
        // An unknown group id, or the 0 default, makes selectSize return false. sizeGroupOnly
        // stays false and the depth is unchanged.
        sizeGroupOnly = selectSize(getIntent().getIntExtra("size_group_id", 0));
        // Draws the list and title for the current depth after any push done by selectSize.
        showLevel(getHierarchy());
        updateTitle(getHierarchy());
    }

    public boolean selectSize(int selectedSizeGroupId) {
        // Example: for a group id known to the master cache, this stores the id and the name, then
        // pushes from depth 1 to 2. onHierarchyChanged then shows that group's sizes.
        final JSONObject sizeGroup = MasterCache.getItemSizeGroup(selectedSizeGroupId);
        if (sizeGroup == null) return false;

        final String name = sizeGroup.optString("name");
        sizeSelection.setSizeGroupId(selectedSizeGroupId);
        sizeSelection.setSizeGroupName(name);
        pushHierarchy();
        return true;
    }

    /**
     * Depth 2 shows the chosen group's name; any other depth leaves the title unchanged.
     */
    void updateTitle(int depth) {
        switch (depth) {
            case 1: {
                setTitle(R.string.size);
                break;
            }
            case 2: {
                setTitle(sizeSelection.getSizeGroupName());
                break;
            }
        }
    }

    void showLevel(int depth) {
        switch (depth) {
            case 1: {
                final JSONArray groups = loadSizeGroups();
                final List<JSONObject> items = buildItems(groups);
                // The group list uses a single-choice adapter whose matcher gets both the selected
                // size ids and the parent size ids.
                listView.setAdapter(new SearchFilterParentAdapter(this, items, new IdOrCodeMatcher(selectedIds, parentSizeIds)));
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(this);
                break;
            }
            case 2: {
                selectionView.setListener(this);
                // Sizes are looked up by the group id as a string key, so group 5 uses key "5".
                final JSONArray children = loadSizes(String.valueOf(sizeSelection.getSizeGroupId()));
                final List<JSONObject> items = buildItems(children);
                selectionView.bindList(listView, items);
                // The second argument comes from isDefaultGroup.
                selectionView.updateSelection(sizeSelection.getSelectedIds(), sizeSelection.isDefaultGroup());
                break;
            }
        }
    }

    @Override
    public void onOverallSelected() {
        // The sizes for the current group are reloaded from the master cache to build the result.
        final Intent result = sizeSelection.buildIntent(true, null, loadSizes(Integer.toString(sizeSelection.getSizeGroupId())));
        finishWithResult(result);
    }

    @Override
    public void onDecisionPressed() {
        final boolean hasOverallSelected = selectionView.hasSelection();
        final int[] positions = selectionView.getSelectedPositions();
        final Intent result = sizeSelection.buildIntent(hasOverallSelected, positions, loadSizes(Integer.toString(sizeSelection.getSizeGroupId())));
        finishWithResult(result);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final JSONObject item = (JSONObject) parent.getItemAtPosition(position);
        if (item == null) return;

        final Integer itemId = item.optInt("id");
        final String itemName = item.optString("name");
        if (SearchKeys.OVERALL_NAME.equals(itemName)) {
            // The overall row at the group list returns the default intent for the current depth
            // without choosing a group.
            setResult(RESULT_OK, sizeSelection.buildDefaultIntent(getHierarchy()));
            finish();
        } else {
            // Any other row becomes the chosen group, and pushing the depth shows its sizes.
            sizeSelection.setSizeGroupId(itemId);
            sizeSelection.setSizeGroupName(itemName);
            pushHierarchy();
        }
    }

    @Override
    public void onBackNavigation() {
        // A screen opened directly into a group has no group list to go back to.
        if (sizeGroupOnly) {
            finish();
            return;
        }
        // From depth 2 this redraws the group list; from depth 1 the depth becomes 0 and the
        // screen finishes.
        popHierarchy();
        if (getHierarchy() < 1) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        selectionView.bindMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private List<JSONObject> buildItems(JSONArray items) {
        final List<JSONObject> overall = new ArrayList<>();
        // Position 0 is always the overall row, followed by the array's objects.
        overall.add(SearchUtil.overallCategoryJson());
        overall.addAll(JsonUtils.toJsonObjectList(items));
        return overall;
    }

    private JSONArray loadSizeGroups() {
        return MasterCache.getMasterArray("ItemSizeGroups");
    }

    private JSONArray loadSizes(String sizeGroupId) {
        final JSONObject sizes = MasterCache.getMasterObject("ItemSizes");
        // A group with no entry in "ItemSizes" gives null here.
        return sizes.optJSONArray(sizeGroupId);
    }

    private void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }
}
