/*
 * Lets the user pick a category across three levels. Depth 1 lists root categories from the master
 * cache, depth 2 lists the children of the chosen root, and depth 3 lists the children of the
 * chosen parent with multiple selection through SelectionController. At depths 1 and 2, a row
 * click stores that row's id, name and child array, then pushes the depth; onHierarchyChanged
 * rebuilds the list and the title. The leading overall row, the overall action or the decision
 * action builds a result intent from CategorySelection and finishes. The child arrays and the
 * selection state are saved, so a recreated screen comes back at the same depth.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rensafen.mercari.adapter.MultipleSelectFilterAdapter;
import com.rensafen.mercari.adapter.SearchFilterParentAdapter;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.sizefilter.CategorySelection;
import com.rensafen.mercari.sizefilter.IdListFilter;
import com.rensafen.mercari.sizefilter.IdMatchFilter;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.SelectionController;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * カテゴリー選択画面です。
 */
public class SearchFilterCategorySelectActivity extends SearchFilterBaseActivity implements AdapterView.OnItemClickListener, SelectionController.SelectionListener {
    /**
     * Ids that were already selected when the screen opened, read from the
     * "search_item_selected_ids" extra.
     */
    private List<String> selectedIds;
    /**
     * Root ids given to the depth-1 adapter's filter.
     */
    private List<Integer> rootIds;
    /**
     * Parent ids given to the depth-2 adapter's filter.
     */
    private List<Integer> parentIds;

    private CategorySelection selectionState;
    private SelectionController selectionView;

    private ListView listView;
    /**
     * Children of the root chosen at depth 1; this is the depth-2 list.
     */
    private JSONArray parentCategories;
    /**
     * Children of the parent chosen at depth 2; this is the depth-3 list and the source array for
     * result intents.
     */
    private JSONArray childCategories;

    public static Intent createIntent(Context context, SearchKeys searchKeys) {
        Intent intent = new Intent(context, SearchFilterCategorySelectActivity.class);
        // The category id string is split into a list, and null id lists become empty lists, so
        // all three extras are always present.
        intent.putStringArrayListExtra("search_item_selected_ids", new ArrayList<>(SearchUtil.splitList(searchKeys.categoryId)));
        intent.putIntegerArrayListExtra("item_category_root_ids", searchKeys.item_category_root_ids == null ? new ArrayList<>() : new ArrayList<>(searchKeys.item_category_root_ids));
        intent.putIntegerArrayListExtra("item_category_parent_ids", searchKeys.item_category_parent_ids == null ? new ArrayList<>() : new ArrayList<>(searchKeys.item_category_parent_ids));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_category_select);
        final Intent intent = getIntent();
        selectedIds = intent.getStringArrayListExtra("search_item_selected_ids");
        rootIds = intent.getIntegerArrayListExtra("item_category_root_ids");
        parentIds = intent.getIntegerArrayListExtra("item_category_parent_ids");
        selectionState = new CategorySelection(selectedIds);
        listView = (ListView) findViewById(R.id.search_filter_list);
        selectionView = new SelectionController();
        selectionView.bindDecisionButton(findViewById(R.id.search_filter_decision));
        // The decision buttons start hidden, and onHierarchyChanged hides them again on each depth
        // change.
        selectionView.setButtonsVisibility(View.GONE);

        // retain state
        if (savedInstanceState != null) {
            try {
                selectionState.restoreState(savedInstanceState);
                selectionView.restoreState(savedInstanceState);

                // A screen saved without arrays stored "[]", which parses to an empty array here.
                parentCategories = new JSONArray(savedInstanceState.getString("parent_category_json"));
                childCategories = new JSONArray(savedInstanceState.getString("children_category_json"));
            } catch (JSONException e) {
                // If parsing fails, the screen goes back to depth 1 with a fresh selection and no
                // arrays. The depth restored by super.onCreate is dropped, and initViews below
                // draws depth 1.
                resetHierarchy();
                selectionState = new CategorySelection(selectedIds);
                parentCategories = null;
                childCategories = null;
            }
        }

        // Builds the list and the title for the current depth, which may be a restored one.
        initViews();
        updateTitle(getHierarchy());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectionState.saveState(outState);
        selectionView.saveState(outState);
        // Writes "[]" for a missing array, so the restore step always has a string it can parse.
        outState.putString("parent_category_json", parentCategories != null ? parentCategories.toString() : "[]");
        outState.putString("children_category_json", childCategories != null ? childCategories.toString() : "[]");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        selectionView.bindMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private List<JSONObject> buildItems(JSONArray array) {
        final List<JSONObject> items = new ArrayList<>();
        // The overall row always sits at position 0; the array's objects follow from position 1.
        items.add(SearchUtil.overallCategoryJson());
        items.addAll(JsonUtils.toJsonObjectList(array));
        return items;
    }

    private BaseAdapter createAdapter(List<JSONObject> items) {
        // Only depths 1 and 2 reach this method from setupList. Depth 2's filter also gets the
        // root id chosen at depth 1; any other depth gives null.
        switch (getHierarchy()) {
            case 1:
                return new SearchFilterParentAdapter(this, items, new IdMatchFilter(selectedIds, rootIds));
            case 2:
                return new SearchFilterParentAdapter(this, items, new IdListFilter(selectedIds, parentIds, selectionState.getRootId()));
            case 3:
                return new MultipleSelectFilterAdapter(this, items);
            default:
                return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
        // A row without a JSONObject is ignored.
        if (item == null) return;

        final Integer itemId = item.optInt("id");
        final String name = item.optString("name");
        // When the overall row is chosen, the result describes the current depth through
        // intentForStep, and the screen closes without going deeper.
        if (SearchKeys.OVERALL_NAME.equals(name)) {
            setResult(Activity.RESULT_OK, selectionState.intentForStep(getHierarchy()));
            finish();
        } else {
            switch (getHierarchy()) {
                case 1:
                    // The root's "child" array becomes the depth-2 list.
                    parentCategories = item.optJSONArray("child");
                    selectionState.setRootId(itemId);
                    selectionState.setRootName(name);
                    break;
                case 2:
                    // A parent with no "child" key gets an empty array, so depth 3 shows only the
                    // overall row.
                    childCategories = item.has("child") ? item.optJSONArray("child") : new JSONArray();
                    selectionState.setParentId(itemId);
                    selectionState.setParentName(name);
                    break;
            }
            // Example: clicking a root at depth 1 sets the depth to 2. onHierarchyChanged then
            // calls setupList, which lists that root's children, and updateTitle, which shows the
            // root's name.
            pushHierarchy();
        }
    }

    void initViews() {
        setupList();
    }

    void setupList() {
        switch (getHierarchy()) {
            case 1: {
                // Only depth 1 reads the master cache; deeper levels use the arrays captured by
                // the clicks above.
                final JSONArray categories = MasterCache.getMasterArray("Categories");
                final List<JSONObject> items = buildItems(categories);
                final BaseAdapter adapter = createAdapter(items);
                listView.setOnItemClickListener(this);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(adapter);
                break;
            }
            case 2: {
                final List<JSONObject> items = buildItems(parentCategories);
                final BaseAdapter adapter = createAdapter(items);
                listView.setOnItemClickListener(this);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(adapter);
                break;
            }
            // Depth 3 hands the list to SelectionController instead of an adapter, then marks the
            // stored selection.
            case 3: {
                final List<JSONObject> items = buildItems(childCategories);
                selectionView.setListener(this);
                selectionView.bindList(listView, items);
                // Passes the selected ids together with isParentSelected, so the controller can
                // mark either individual rows or the overall row.
                selectionView.updateSelection(selectionState.getSelectedIds(), selectionState.isParentSelected());
                selectionView.setClearMenuVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Depths 2 and 3 show the name chosen one level up; any other depth leaves the title
     * unchanged.
     */
    void updateTitle(int depth) {
        switch (depth) {
            case 1: {
                setTitle(R.string.category);
                break;
            }
            case 2: {
                setTitle(selectionState.getRootName());
                break;
            }
            case 3: {
                setTitle(selectionState.getParentName());
                break;
            }
        }
    }

    @Override
    public void onOverallSelected() {
        // The overall action passes true and no positions, together with the depth-3 array that
        // the result is built from.
        final Intent intent = selectionState.buildIntent(true, null, childCategories);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDecisionPressed() {
        final int[] positions = selectionView.getSelectedPositions();
        // Whatever hasSelection reports goes in the slot that the overall action fills with true.
        final boolean hasOverallSelected = selectionView.hasSelection();
        final Intent result = selectionState.buildIntent(hasOverallSelected, positions, childCategories);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onHierarchyChanged() {
        final int depth = getHierarchy();
        // Buttons are hidden before the list is rebuilt on every depth change.
        selectionView.setButtonsVisibility(View.GONE);
        setupList();
        updateTitle(depth);
    }

    @Override
    public void onBackNavigation() {
        // popHierarchy redraws before this check. From depth 1 the depth drops to 0, where
        // setupList and updateTitle do nothing, and then the screen finishes.
        popHierarchy();
        if (getHierarchy() < 1) {
            finish();
        }
    }
}
