/*
 * Lets the user step down a category tree taken from the cached "Categories" master array, one
 * level per fragment, and starts a category search at a chosen entry. Each instance holds the path
 * of category ids from the root to the level it shows. getChildCategories walks that path to find
 * the entries to list and puts an "All" entry first below the root. Tapping an entry that has a
 * "child" key pushes a new instance whose path is extended by that entry's id. Tapping any other
 * entry, including "All", opens a SearchResultFragment. Both moves go through the parent fragment,
 * which is cast to NavigationControllerFragment.
 */
package com.rensafen.mercari.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SearchCategoryFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, NavigationHost {
    // 表示されているカテゴリーのID配列
    private int[] categoryIds;

    /**
     * onCreate reads categoryIds from these arguments, so instances need to be built here;
     * otherwise getArguments() returns null in onCreate. An empty array means the root level.
     */
    public static SearchCategoryFragment newInstance(int[] categoryIds) {
        SearchCategoryFragment fragment = new SearchCategoryFragment();
        Bundle args = new Bundle();
        args.putIntArray("PAGE_COUNT_IDS", categoryIds);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryIds = getArguments().getIntArray("PAGE_COUNT_IDS");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search_category, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // If the tree walk throws, no adapter is set and the list stays empty, but the click
        // listener below is still attached.
        try {
            BaseAdapter categoryAdapter = createCategoryAdapter(getChildCategories(MasterCache.getMasterArray("Categories")));
            listView.setAdapter(categoryAdapter);
        } catch (JSONException e) {
            // nop
        }
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        // The toolbar's own nav icon is hidden and the action bar's up arrow is shown in its
        // place.
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    protected BaseAdapter createCategoryAdapter(List<JSONObject> categories) {
        // The layout id 0 is never used, because getView inflates exhibit_category_item_row itself
        // and reuses convertView when one is given.
        return new ArrayAdapter<JSONObject>(getContext(), 0, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;

                if (convertView == null) {
                    row = View.inflate(getContext(), R.layout.exhibit_category_item_row, null);
                }

                JSONObject item = getItem(position);
                if (item != null) {
                    String name = item.optString("name");
                    ((TextView) row.findViewById(R.id.item_text)).setText(name);
                }

                // The JSON object is kept on the row for onItemClick to read back, and the tag is
                // set even when the item is null.
                row.setTag(item);
                return row;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        JSONObject category = (JSONObject) v.getTag();
        if (category == null) {
            return;
        }

        // An entry with no "child" key is treated as a leaf. The "All" entry built by
        // createAllCategoryItem never has that key, so it always takes this branch.
        if (!category.has("child")) {
            openCategorySearch(getCategoryPath(category), category); return;
        }

        NavigationControllerFragment parentFragment = (NavigationControllerFragment) getParentFragment();
        // The path is copied and extended by one. For example, path [1, 5] plus a tapped category
        // with id 12 gives [1, 5, 12] for the next level.
        int[] childIds = new int[categoryIds.length + 1];
        for (int i = 0; i < categoryIds.length; i++) {
            childIds[i] = categoryIds[i];
        }
        childIds[categoryIds.length] = category.optInt("id");
        SearchCategoryFragment f = SearchCategoryFragment.newInstance(childIds);
        parentFragment.replaceFragment(f, true);
    }

    private JSONObject createAllCategoryItem() {
        JSONObject allItem = new JSONObject();
        JsonUtils.putOpt(allItem, "name", getResources().getString(R.string.custom_all));
        // The id is the category whose children are listed, so "All" searches that whole category.
        JsonUtils.putOpt(allItem, "id", getCurrentCategoryId());
        return allItem;
    }

    private int getCurrentCategoryId() {
        // Returns the last id in the path, or 0 at the root; "All" is only added when the path is
        // not empty.
        return (categoryIds.length == 0) ? 0 : categoryIds[categoryIds.length - 1];
    }

    protected List<JSONObject> getChildCategories(JSONArray allCategories) throws JSONException {

        ArrayList<JSONObject> resultCategories = new ArrayList<>();

        JSONArray categories = allCategories;
        // Each id in the path is looked up by a linear scan of the current level, and the walk
        // then moves into that category's "child" array. For path [1, 5], it finds id 1 at the
        // root, then id 5 among its children, and lists the children of 5.
        for (int categoryId : this.categoryIds) {
            int i = 0;
            // If no entry matches, i ends equal to the length, and the getJSONObject(i) call below
            // throws JSONException to the caller.
            while (i < categories.length() && categoryId != categories.getJSONObject(i).getInt("id")) {
                i++;
            }

            JSONObject category = categories.getJSONObject(i);
            // The matched category must have a "child" array, or getJSONArray throws.
            JSONArray cs = category.getJSONArray("child");
            categories = cs;
        }

        for (JSONObject category : JsonUtils.toJsonObjectList(categories)) {
            resultCategories.add(category);
        }

        if (this.categoryIds.length > 0) {
            resultCategories.add(0, createAllCategoryItem());
        }
        return resultCategories;
    }

    void openCategorySearch(String categoryName, JSONObject category) {
        SearchKeys searchKeys = new SearchKeys();
        // The id is passed on as a string, and categoryName carries the name chosen by
        // getCategoryPath.
        searchKeys.categoryId = category.optString("id");
        searchKeys.categoryName = categoryName;
        searchKeys.searchType = "category";
        PascalSearchData pascalSearchData = new PascalSearchData();
        pascalSearchData.setPascalSearchType("category");
        pascalSearchData.setSearchFrom("home");

        // The search result fragment gets a null screen name.
        String pageCountScreenName = null;
        SearchResultFragment f = SearchResultFragment.newInstance(searchKeys, pageCountScreenName,
                pascalSearchData);
        NavigationControllerFragment parentFragment = (NavigationControllerFragment) getParentFragment();
        parentFragment.replaceFragment(f, true);
    }

    protected String getCategoryPath(JSONObject category) {
        String name = category.optString("name");
        // The "All" entry is recognised only by its display name matching the custom_all string.
        if (getResources().getString(R.string.custom_all).equals(name)) {
            JSONArray categories = MasterCache.getMasterArray("Categories");
            try {
                for (int categoryId : this.categoryIds) {
                    int i;
                    // The scan stops one short of the end, so when no id matches, the last entry
                    // at that level is taken.
                    for (i = 0; i < categories.length() - 1; i++) {
                        if (categoryId == categories.getJSONObject(i).getInt("id")) {
                            break;
                        }
                    }

                    JSONObject parentCategory = categories.getJSONObject(i);
                    categories = parentCategory.getJSONArray("child");
                    // After the loop, name holds the last category in the path. For path [1, 5],
                    // tapping "All" returns the name of category 5.
                    name = parentCategory.getString("name");
                }
            } catch (JSONException e) {
                // On a JSON error, name keeps whatever value it last held, either the "All" text
                // or a parent name found so far.
                e.printStackTrace();
            }
        }
        return name;
    }
}
