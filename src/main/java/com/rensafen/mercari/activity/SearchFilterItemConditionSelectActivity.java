/*
 * Lets the user choose item conditions from a single list. The list is the overall row followed by
 * the "ItemConditions" master array, and multiple selection is handled by SelectionController. The
 * ids passed in through the intent seed a CategorySearchIntent, which supplies the initial marks
 * and later builds the result. The overall action or the decision action sets RESULT_OK with that
 * intent and finishes. Only the controller's state is saved across recreation.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.sizefilter.CategorySearchIntent;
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
 * 商品状態選択画面です。
 */
public class SearchFilterItemConditionSelectActivity extends BaseActivity implements SelectionController.SelectionListener {
    /**
     * Condition ids selected before opening, read from the "search_item_selected_ids" extra.
     */
    private List<String> selectedIds;

    private CategorySearchIntent conditionSelection;
    private SelectionController selectionView;

    /**
     * The master array that is shown in the list and used again to build the result.
     */
    private JSONArray itemConditions;

    public static Intent createIntent(Context context, SearchKeys searchKeys) {
        Intent intent = new Intent(context, SearchFilterItemConditionSelectActivity.class);
        // The condition id string is split into a list so it can travel as a string-array extra.
        intent.putStringArrayListExtra("search_item_selected_ids", new ArrayList<>(SearchUtil.splitList(searchKeys.itemConditionId)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_item_condition_select);
        final Intent intent = getIntent();
        selectedIds = intent.getStringArrayListExtra("search_item_selected_ids");
        itemConditions = loadItemConditions();
        final ListView listView = (ListView) findViewById(R.id.search_filter_list);
        conditionSelection = new CategorySearchIntent(selectedIds);
        selectionView = new SelectionController();
        // Controller state is restored before the list is bound and before the incoming selection
        // is applied below.
        if (savedInstanceState != null) {
            selectionView.restoreState(savedInstanceState);
        }
        selectionView.setListener(this);
        selectionView.bindList(listView, buildItems(itemConditions));
        selectionView.bindDecisionButton(findViewById(R.id.search_filter_decision));
        // The initial marks always come from the intent's ids, whether or not the screen is
        // recreated.
        selectionView.updateSelection(conditionSelection.getIds(), conditionSelection.hasOverallSelected());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectionView.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is bound with VISIBLE.
        selectionView.bindMenuWithVisibility(this, menu, View.VISIBLE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onOverallSelected() {
        // The overall action passes true and no positions.
        final Intent result = conditionSelection.buildResultIntent(true, null, itemConditions);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDecisionPressed() {
        final int[] positions = selectionView.getSelectedPositions();
        // Whatever hasSelection reports fills the slot that the overall action fills with true.
        final boolean hasOverallSelected = selectionView.hasSelection();
        final Intent result = conditionSelection.buildResultIntent(hasOverallSelected, positions, itemConditions);
        setResult(RESULT_OK, result);
        finish();
    }

    private List<JSONObject> buildItems(JSONArray itemConditions) {
        final List<JSONObject> items = new ArrayList<>();
        // The overall row is at position 0, so each condition's list position is its array index
        // plus one.
        items.add(SearchUtil.overallCategoryJson());
        items.addAll(JsonUtils.toJsonObjectList(itemConditions));
        return items;
    }

    private JSONArray loadItemConditions() {
        // Read from the master cache on each creation.
        return MasterCache.getMasterArray("ItemConditions");
    }
}
