/*
 * Lets the user choose who pays shipping from a single list. The list is the overall row followed
 * by the "ShippingPayers" master array. Multiple selection goes through SelectionController. The
 * incoming ids seed a CategorySearchIntent, which gives the initial marks and builds the result
 * intent. The overall or decision action returns that intent with RESULT_OK and finishes. Only the
 * controller's state survives recreation.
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
 * 送料負担者選択画面です。
 */
public class SearchFilterShippingPayerSelectActivity extends BaseActivity implements SelectionController.SelectionListener {
    /**
     * Payer ids selected before opening, read from the "search_item_selected_ids" extra.
     */
    private List<String> selectedIds;

    private CategorySearchIntent payerSelection;
    private SelectionController selectionView;

    /**
     * The master array that is shown and reused when building the result.
     */
    private JSONArray payers;

    public static Intent createIntent(Context context, SearchKeys searchKeys) {
        Intent intent = new Intent(context, SearchFilterShippingPayerSelectActivity.class);
        // The shipping payer id string is split into a list for the string-array extra.
        intent.putStringArrayListExtra("search_item_selected_ids", new ArrayList<>(SearchUtil.splitList(searchKeys.shippingPayerId)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_shipping_paid_by);
        final Intent intent = getIntent();
        selectedIds = intent.getStringArrayListExtra("search_item_selected_ids");
        final ListView listView = (ListView) findViewById(R.id.search_filter_list);
        payers = loadShippingPayers();
        payerSelection = new CategorySearchIntent(selectedIds);
        selectionView = new SelectionController();
        // Controller state is restored before the binding below.
        if (savedInstanceState != null) {
            selectionView.restoreState(savedInstanceState);
        }
        selectionView.bindList(listView, buildItems(payers));
        selectionView.bindDecisionButton(findViewById(R.id.search_filter_decision));
        // Here the listener is set after the list and the decision button are bound; the other
        // single-list screens set it before binding the list.
        selectionView.setListener(this);
        // Initial marks always come from the intent's ids.
        selectionView.updateSelection(payerSelection.getIds(), payerSelection.hasOverallSelected());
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
        final Intent result = payerSelection.buildResultIntent(true, null, payers);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onDecisionPressed() {
        final int[] positions = selectionView.getSelectedPositions();
        // The value from hasSelection fills the slot that the overall action sets to true.
        final boolean hasOverallSelected = selectionView.hasSelection();
        final Intent result = payerSelection.buildResultIntent(hasOverallSelected, positions, payers);
        setResult(RESULT_OK, result);
        finish();
    }

    private List<JSONObject> buildItems(JSONArray payers) {
        final List<JSONObject> items = new ArrayList<>();
        // The overall row is at position 0, followed by the payers.
        items.add(SearchUtil.overallCategoryJson());
        items.addAll(JsonUtils.toJsonObjectList(payers));
        return items;
    }

    JSONArray loadShippingPayers() {
        // Package-private. Reads the master cache on each creation.
        return MasterCache.getMasterArray("ShippingPayers");
    }
}
