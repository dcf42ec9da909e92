/*
 * Lets the user choose sale states from a single list. The list is the overall row followed by
 * entries read from a raw JSON resource. Multiple selection is handled by SelectionController. The
 * incoming ids seed an ItemStatusFilter, which supplies the initial marks and builds the result
 * intent. The overall or decision action returns that intent with RESULT_OK and finishes. Only the
 * controller's state is saved.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.rensafen.mercari.sizefilter.ItemStatusFilter;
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
 * 販売状態選択画面です。
 */
public class SearchFilterSaleStateSelectActivity extends BaseActivity implements SelectionController.SelectionListener {
    /**
     * Sale status ids selected before opening, read from the "search_item_selected_ids" extra.
     */
    private List<String> selectedIds;

    private ItemStatusFilter saleStateSelection;
    private SelectionController selectionView;

    /**
     * Loaded from the bundled raw resource, not the master cache. It is reused to build the
     * result.
     */
    private JSONArray saleStates;

    public static Intent createIntent(Context context, SearchKeys searchKeys) {
        Intent intent = new Intent(context, SearchFilterSaleStateSelectActivity.class);
        // The sale status string is split into a list for the string-array extra.
        intent.putStringArrayListExtra("search_item_selected_ids", new ArrayList<>(SearchUtil.splitList(searchKeys.saleStatus)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_sales_state);
        final Intent intent = getIntent();
        selectedIds = intent.getStringArrayListExtra("search_item_selected_ids");
        saleStateSelection = new ItemStatusFilter(selectedIds);
        saleStates = loadSaleStates();
        final ListView listView = (ListView) findViewById(R.id.search_filter_list);
        selectionView = new SelectionController();
        // Controller state is restored first; the list binding and the intent-based marks follow.
        if (savedInstanceState != null) {
            selectionView.restoreState(savedInstanceState);
        }
        selectionView.setListener(this);
        selectionView.bindList(listView, buildItems(saleStates));
        selectionView.bindDecisionButton(findViewById(R.id.search_filter_decision));
        // Initial marks always come from the intent's ids, including after recreation.
        selectionView.updateSelection(saleStateSelection.getIds(), saleStateSelection.hasOverallSelected());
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
        // The overall action passes true with no positions.
        setResult(RESULT_OK, saleStateSelection.buildResultIntent(true, null, saleStates));
        finish();
    }

    @Override
    public void onDecisionPressed() {
        final int[] positions = selectionView.getSelectedPositions();
        // The value from hasSelection goes in the slot that the overall action sets to true.
        final boolean hasOverallSelected = selectionView.hasSelection();
        final Intent result = saleStateSelection.buildResultIntent(hasOverallSelected, positions, saleStates);
        setResult(RESULT_OK, result);
        finish();
    }

    private List<JSONObject> buildItems(JSONArray saleStates) {
        final List<JSONObject> items = new ArrayList<>();
        // Position 0 is the overall row, so the sale states start at position 1.
        items.add(SearchUtil.overallCategoryJson());
        items.addAll(JsonUtils.toJsonObjectList(saleStates));
        return items;
    }

    private JSONArray loadSaleStates() {
        // Read from the raw resource on each creation.
        return JsonUtils.readJsonArrayResource(R.raw.search_filter_sale_state);
    }
}
