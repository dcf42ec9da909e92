/*
 * Category picker used while listing an item. It builds on the three-list base screen and adds two
 * shortcuts: a search bar in the action bar that queries the local item_categories table as the
 * user types, and a suggestion view loaded from the item name. Picking from the tree, a search
 * result or a suggestion always sets an OK result with the same extra keys and finishes. Whether
 * the search bar or the suggestion view is visible depends on the passed item name, on saved state
 * and on how deep the tree is open.
 */
package com.rensafen.mercari.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.ui.BaseSuggestListingView;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.mercariapp.mercari.R;

public class ExhibitCategorySelectActivity extends CategorySelectActivity implements BaseSuggestListingView.ViewListener<SuggestCategory> {

    private static final String EXTRA_EXHIBIT_PROPERTY = "exhibit_property";
    private static final String EXTRA_ITEM_NAME = "item_name";
    private static final String STATE_SEARCH_KEYS = "search_keys";

    private SuggestCategoryAdapter suggestAdapter;
    private ListView searchResultList;
    private AdapterView.OnItemClickListener itemClickListener;
    private EditText searchEditText;

    private String itemName;

    /**
     * Kept so that onDestroy can unsubscribe the text-change search stream set up in
     * createSearchBar.
     */
    private Subscription searchSubscription = null;

    private SuggestCategoryView suggestCategoryView;
    private ExhibitProperty exhibitProperty;

    /**
     * A null or blank item name makes onCreate open with the search bar instead of suggestions.
     */
    public static Intent createIntent(Context context, String itemName,
                                      ExhibitProperty exhibitProperty) {
        Intent intent = new Intent(context, ExhibitCategorySelectActivity.class);
        intent.putExtra(EXTRA_ITEM_NAME, itemName);
        intent.putExtra(EXTRA_EXHIBIT_PROPERTY, exhibitProperty);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already bound the lists here, including searchResultList through
        // the overridden bindViews.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        exhibitProperty = intent.getParcelableExtra(EXTRA_EXHIBIT_PROPERTY);
        itemName = intent.getStringExtra(EXTRA_ITEM_NAME);
        addGuideFooters();

        suggestAdapter = new SuggestCategoryAdapter(this, new ArrayList<>());
        searchResultList.setAdapter(suggestAdapter);
        // A tapped search result is mapped back to its category through the SuggestCategory stored
        // under the row's list_data tag key.
        itemClickListener =
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // searchResultListのみからonItemClickが呼ばれる
                        SuggestCategory selected =
                                (SuggestCategory) view.getTag(R.id.list_data);
                        finishWithCategory(selected, true);
                    }
                };
        searchResultList.setOnItemClickListener(itemClickListener);

        suggestCategoryView = (SuggestCategoryView) findViewById(R.id.suggest_category_view);
        suggestCategoryView.setExhibitProperty(exhibitProperty);
        suggestCategoryView.setViewListener(this);

        // There are three starting states. With no item name, only the search bar shows. On a
        // fresh start with a name, the search bar is hidden and suggestions load for that name. On
        // a recreated screen, the suggestion view is restored and the search bar shows only when
        // it has no items.
        searchEditText = createSearchBar(); // Searchの準備
        if(Strings.isBlank(itemName)) { // Itemnameがない -> カテゴリ選択
            searchEditText.setVisibility(View.VISIBLE);
            suggestCategoryView.setVisibility(View.GONE);
        } else if(savedInstanceState == null) { // 新規出品でSuggestがある場合
            searchEditText.setVisibility(View.GONE);
            suggestCategoryView.load(itemName);
        } else { // 遷移時にSuggestがある場合
            suggestCategoryView.restoreState(savedInstanceState);
            if(suggestCategoryView.hasItems()) {
                suggestCategoryView.showEmpty();
            } else { // Suggest has no items
                searchEditText.setVisibility(View.VISIBLE);
                suggestCategoryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unsubscribing is the only way the search stream ends, because it never completes on its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The typed search text is saved alongside the suggestion view's state so it can be put
        // back on restore.
        outState.putString(STATE_SEARCH_KEYS, searchEditText.getText().toString());
        super.onSaveInstanceState(outState);
        suggestCategoryView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has restored the suggestion view, so hasItems reflects the restored
        // suggestions. Setting the text fires the text watcher, so restored words are searched
        // again, and the cursor is placed at the end.
        searchEditText.setVisibility(suggestCategoryView.hasItems() ? View.GONE : View.VISIBLE);
        String words = savedInstanceState.getString(STATE_SEARCH_KEYS);
        if (!Strings.isBlank(words)) {
            searchEditText.setText(words);
            searchEditText.setSelection(words.length());
        }
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_exhibit_category_select);
    }

    /**
     * Inflates the search field into the action bar, tints its background with the accent color
     * and attaches the search pipeline to it.
     */
    private EditText createSearchBar() {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.actionbar_search, null);
        editText.setHint(R.string.ExhibitCategorySelectActivity_search);
        getSupportActionBar().setCustomView(editText, new android.support.v7.app.ActionBar.LayoutParams(createSearchBarLayoutParams()));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        editText
                .getBackground()
                .setColorFilter(ContextCompat.getColor(this, R.color.theme_accent), PorterDuff.Mode.SRC_ATOP);

        // Each text change becomes a LIKE pattern and goes through searchCategories. The resulting
        // list reaches showSuggestions on the main thread.
        searchSubscription = observeSearchText(editText)
                .map(key -> searchCategories(key))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSearchObserver());

        // A tracking event with the listing's parameters is sent every time the field gains focus.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                JSONObject params = TrackingUtil.buildExhibitParams(exhibitProperty);
                Puree.send(

                        LogEvent.newBuilder("sell", "sell_input_category_search_tap")
                                .setData(params.toString()).build());
            }
        });

        return editText;
    }

    private android.support.v7.app.ActionBar.LayoutParams createSearchBarLayoutParams() {
        android.support.v7.app.ActionBar.LayoutParams params =
                new android.support.v7.app.ActionBar.LayoutParams(
                        android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                        android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
        // Only the right margin is set, which leaves space at the end of the action bar.
        Rect margin = DisplayUtils.createRect(0, 0, 16, 0);
        params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        return params;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        searchResultList = (ListView) findViewById(R.id.search_result_list);
    }

    /**
     * Each list gets its own footer instance, because one view can only have one parent. The
     * footer's rules and manners link is made visible, and its clicks go to the base onClick.
     */
    private void addGuideFooters() {
        mainList.addFooterView(createGuideFooter());
        subList.addFooterView(createGuideFooter());
        subSubList.addFooterView(createGuideFooter());

        mainList.setBackgroundColor(Color.TRANSPARENT);
        subList.setBackgroundColor(Color.TRANSPARENT);
        subSubList.setBackgroundColor(Color.TRANSPARENT);
    }

    private View createGuideFooter() {
        View view = getLayoutInflater().inflate(R.layout.parts_exhibit_category_guide, null); // create a separate instance

        TextView text = (TextView) view.findViewById(R.id.rules_and_manners_guide_tv);
        text.setVisibility(View.VISIBLE);
        text.setOnClickListener(this);

        return view;
    }


    /**
     * Result for a pick made in the tree. Root and parent names are added only when set, so a pick
     * from the top list has neither. Group ids are added as strings only when the clicked object
     * has those keys. finishWithCategory writes the same keys for search and suggestion picks.
     */
    @Override
    void onCategoryChosen(String selectName, JSONObject clickedContent) {
        final Intent intent = new Intent();
        final int selectId = clickedContent.optInt("id");
        intent.putExtra("select_name", selectName);
        intent.putExtra("select_id", selectId);
        if (rootCategoryName != null) {
            intent.putExtra("root_category_name", rootCategoryName);
        }
        if (parentCategoryName != null) {
            intent.putExtra("parent_category_name", parentCategoryName);
        }
        if (clickedContent.has("size_group_id")) {
            intent.putExtra("size_group", String.valueOf(clickedContent.optInt("size_group_id")));
        }
        if (clickedContent.has("brand_group_id")) {
            intent.putExtra("brand_gropu", String.valueOf(clickedContent.optInt("brand_group_id")));
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Any move deeper into the tree hides the search bar. onLevelDecreased shows it again only
     * when the user is back at the top list.
     */
    @Override
    protected void onLevelIncreasing() {
        searchEditText.setVisibility(View.GONE);
    }

    @Override
    protected void onLevelDecreased() {
        if(level == 1) {
            searchEditText.setVisibility(View.VISIBLE);
        }
    }

    // search

    /**
     * {@link EditText#addTextChangedListener(android.text.TextWatcher)}
     * のObservableを作成する
     */
    private Observable<String> observeSearchText(EditText editText) {
        // The stream adds a TextWatcher on subscription and emits the full text after every
        // change. It never calls onCompleted.
        return Observable
                .<String>create(subscriber -> {
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            subscriber.onNext(s.toString());
                        }
                    });
                })
                .map(s -> toLikePattern(s));
    }

    /**
     * Wraps the key for a substring match, so "bag" becomes "%bag%". Blank input maps to an empty
     * string, which searchCategories answers with an empty list.
     */
    private String toLikePattern(String key) {
        return Strings.isBlank(key) ? "" : "%" + key + "%";
    }

    /**
     * 部分一致のカテゴリを検索する。ワイルドカードに対応
     */
    private List<SuggestCategory> searchCategories(String pattern) {
        // The same pattern is matched against the category name and both ancestor names, so typing
        // a root name also lists categories whose root name matches. Blank group id columns leave
        // the field at its -1 default, which hasBrandGroupId and hasSizeGroupId read as absent.
        final List<SuggestCategory> suggestCategories = new ArrayList<>();
        if (Strings.isBlank(pattern)) return suggestCategories;
        Cursor cursor = DatabaseManager.query("select category_id,name,root_category_name,parent_category_name,size_group_id,brand_group_id "
                        + "from item_categories "
                        + "where name like ? OR root_category_name like ? OR parent_category_name like ?"
                , new String[]{pattern, pattern, pattern});
        String gid;
        if (cursor.moveToFirst()) {
            do {
                SuggestCategory suggestCategory = new SuggestCategory();
                suggestCategory.id = Integer.valueOf(CursorUtils.getStringColumn(cursor, "category_id"));
                suggestCategory.name = CursorUtils.getStringColumn(cursor, "name");
                suggestCategory.root_category_name = CursorUtils.getStringColumn(cursor, "root_category_name");
                suggestCategory.parent_category_name = CursorUtils.getStringColumn(cursor, "parent_category_name");
                if (!Strings.isBlank(gid = CursorUtils.getStringColumn(cursor, "brand_group_id"))) {
                    suggestCategory.brand_group_id = Integer.valueOf(gid);
                }
                if (!Strings.isBlank(gid = CursorUtils.getStringColumn(cursor, "size_group_id"))) {
                    suggestCategory.size_group_id = Integer.valueOf(gid);
                }
                suggestCategories.add(suggestCategory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return suggestCategories;
    }

    /**
     * Errors are ignored. Under the RxJava contract an error also ends the subscription, after
     * which typing brings no further results.
     */
    private Observer<List<SuggestCategory>> createSearchObserver() {
        return new Observer<List<SuggestCategory>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<SuggestCategory> categories) {
                showSuggestions(categories);
            }
        };
    }

    /**
     * An empty list clears and hides the search results and shows the category tree again. A
     * non-empty list replaces the results and hides the tree.
     */
    private void showSuggestions(List<SuggestCategory> categories) {
        if (categories.isEmpty()) {
            suggestAdapter.clear();
            suggestAdapter.notifyDataSetChanged();
            searchResultList.setVisibility(View.GONE);
            flipper.setVisibility(View.VISIBLE);
        } else {
            searchResultList.setVisibility(View.VISIBLE);
            flipper.setVisibility(View.GONE);
            suggestAdapter.clear();
            suggestAdapter.addAll(categories);
            suggestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * fromSearch is true only for taps in the search result list. Those picks also send a
     * selection event carrying the chosen id.
     */
    private void finishWithCategory(SuggestCategory suggest, boolean fromSearch) {
        Intent intent = new Intent();
        intent.putExtra("select_name", suggest.name);
        intent.putExtra("select_id", suggest.id);
        if (suggest.root_category_name != null) {
            intent.putExtra("root_category_name", suggest.root_category_name);
        }
        if (suggest.parent_category_name != null) {
            intent.putExtra("parent_category_name", suggest.parent_category_name);
        }
        if (suggest.hasBrandGroupId()) {
            intent.putExtra("brand_gropu", Integer.toString(suggest.brand_group_id));
        }
        if (suggest.hasSizeGroupId()) {
            intent.putExtra("size_group", Integer.toString(suggest.size_group_id));
        }

        setResult(Activity.RESULT_OK, intent);
        if (fromSearch) {
            JSONObject params = TrackingUtil.buildExhibitParams(exhibitProperty);
            JsonUtils.putOpt(params, "selected", suggest.id);
            Puree.send(

                    LogEvent.newBuilder("sell", "sell_input_category_search_select")
                            .setData(params.toString()).build());
        }
        finish();
    }

    // for suggests

    @Override
    public void onSelect(SuggestCategory item) {
        // A suggestion pick ends the screen the same way as a search pick, but without the search
        // selection event.
        finishWithCategory(item, false);
    }

    @Override
    public void onCancel() {
        // When the suggestion view is dismissed or turns out empty, the search bar becomes the way
        // to pick.
        searchEditText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmpty() {
        searchEditText.setVisibility(View.VISIBLE);
    }
}
