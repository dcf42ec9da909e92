/*
 * Explore tab screen that shows the view model's rows in a three-column grid and loads more rows
 * when the list is scrolled to its end. onCreate injects the view model and auth, onCreateView
 * builds the adapter over viewModel.displayItems, and onActivityCreated starts the first load.
 * onResume registers for EventBus and subscribes to the view model's change streams, and onPause
 * undoes both. Row taps arrive as sticky EventBus events. Each handler removes its event and then
 * opens search results, item detail, a search list, the saved search editor or a help page, inside
 * the parent NavigationControllerFragment where the code allows.
 */
package com.rensafen.mercari.mvvm.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.SavedSearchEditActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.mvvm.explore.event.HelpClickEvent;
import com.rensafen.mercari.mvvm.explore.event.ItemClickEvent;
import com.rensafen.mercari.mvvm.explore.event.JsonEvent;
import com.rensafen.mercari.mvvm.explore.event.MoreRecentSearchesEvent;
import com.rensafen.mercari.mvvm.explore.event.MoreSavedSearchesEvent;
import com.rensafen.mercari.mvvm.explore.event.RecentSearchRemoveEvent;
import com.rensafen.mercari.mvvm.explore.event.SavedSearchClickEvent;
import com.rensafen.mercari.mvvm.explore.event.SavedSearchDeleteEvent;
import com.rensafen.mercari.mvvm.explore.event.SavedSearchEditEvent;
import com.rensafen.mercari.mvvm.explore.event.SearchKeysClickEvent;
import com.rensafen.mercari.mvvm.explore.event.TrendingKeywordEvent;
import com.rensafen.mercari.mvvm.search.SearchPagerFragment;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchListFragment;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchListFragment;
import com.rensafen.mercari.search.SearchFrom;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import uk.mercariapp.mercari.R;

@Deprecated
public class ExploreFragment extends BaseFragment implements NavigationHost {

    private ExploreAdapter adapter;

    /**
     * Cleared, not unsubscribed, in onPause so the same composite can take new subscriptions on
     * the next onResume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Package-private so ExploreFragmentInjector can set it, and it must be set before
     * onCreateView reads displayItems.
     */
    ExploreViewModel viewModel;

    Auth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onCreateView and onActivityCreated use viewModel.
        ThisApplication.from(getContext()).getAppComponent().inject(this);

        Puree.send(LogEvent.newBuilder("explore", "explore_display").build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);

        View searchIcon = view.findViewById(R.id.search_input_box);
        ViewCompat.setElevation(searchIcon , getResources().getDimension(R.dimen.action_bar_elevation));
        searchIcon.setOnClickListener(this::onSearchIconClick);

        // The adapter and the span lookup both read the same displayItems list, so the view
        // model's changes show up after a notify call.
        adapter = new ExploreAdapter(getContext(), viewModel.displayItems);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.explore_list);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Rows other than single items take the full width of the grid
            @Override
            public int getSpanSize(int position) {
                int type;
                // A position past the end of the list is treated as a single item rather than
                // crashing the layout pass.
                try {
                    type = viewModel.displayItems.get(position).getType();
                } catch (IndexOutOfBoundsException e) {
                    type = 1;
                }
                // Example: a type 1 row takes 1 of 3 spans, so three single items sit side by
                // side, while any other type takes all 3.
                if (type != 1) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.explore_image_space);
        recyclerView.addItemDecoration(new ExploreItemDecoration(spacing));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the last laid-out child reaches the end, more items are requested. For
                // example, 12 visible children starting at position 48 out of 60 gives 60 >= 60.
                // firstVisibleItem is -1 when nothing is laid out, which the second check
                // excludes. The check runs on every scroll callback at the end, so loadMoreItems
                // can be called several times in a row.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0) {
                    viewModel.loadMoreItems();
                }
            }
        });

        return view;
    }

    /**
     * Replaces this screen in the parent navigation fragment with the search pager opened from the
     * explore tab, then logs the tap.
     */
    private void onSearchIconClick(View v) {
        NavigationControllerFragment parentFragment =
                (NavigationControllerFragment) getParentFragment();
        parentFragment.replaceFragmentSimple(
                SearchPagerFragment.newInstance(SearchFrom.EXPLORE_TAB, null, true));

        LogEvent.newBuilder("search", "search_icon_tap")
                .putProp("search_from", "explore_tab")
                .build()
                .send();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts only once the view and adapter exist, so change notifications have
        // an adapter to refresh.
        viewModel.loadInitialData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means sticky click events posted while the fragment was paused are
        // delivered as soon as it resumes.
        EventBus.getDefault().register(this);

        subscribeToViewModel();

        hideKeyboard();
    }

    /**
     * Both streams are observed on the main thread because adapter notifications must run there. A
     * loading change refreshes the whole list, an item position change refreshes one row, and
     * errors on either stream are swallowed.
     */
    public void subscribeToViewModel() {
        subscriptions.add(viewModel.loadingChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHeaderChanged, ExploreFragment::handleSearchError));
        subscriptions.add(viewModel.itemPositionChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshItem, ExploreFragment::handleLoadError));
    }

    private void onHeaderChanged(Boolean newHeader) {
        refreshAdapter();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Both this fragment's and the view model's subscriptions are dropped so no callback
        // reaches the adapter while paused.
        subscriptions.clear();
        viewModel.clearSubscriptions();
        super.onPause();
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        // Hides the navigation icon and title, shows the logo and turns off the up arrow for this
        // tab.
        View logo = toolbar.findViewById(R.id.toolbar_nav_icon);
        logo.setVisibility(View.GONE);

        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        android.support.v7.app.ActionBar ab = getBaseActivity().getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Each sticky handler removes its event first; otherwise EventBus would deliver it again on
     * the next registration in onResume.
     */
    @Subscribe(sticky = true) public void onClickCategory(JsonEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        SearchKeys keys = new SearchKeys();
        JSONObject json = event.json;
        // Only the category's id and name are copied into the search keys; the search type is
        // fixed to "category".
        keys.categoryId = json.optString("id");
        keys.categoryName = json.optString("name");
        keys.searchType = "category";
        openSearchResult(keys, "category");
    }

    @Subscribe(sticky = true) public void onClickItem(ItemClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The item name is passed as the third argument of openItemDetail, and the analytics
        // source is always "curated_items".
        openItemDetail("curated_items", event.item.itemId, event.item.name);
    }

    private void openItemDetail(String apiTrackId, String itemId, String pascalKey) {
        ItemDetailAnalyticsData analyticsData = ItemDetailAnalyticsData.newBuilder()
                .setSource(apiTrackId)
                .build();
        // The intent comes from an Observable, and the activity starts when it emits.
        ItemDetailIntents.getItemDetailIntent(getActivity(), itemId, pascalKey, analyticsData)
                .subscribe(this::openItemDetailActivity);
    }

    private void openItemDetailActivity(Intent intent) {
        // SINGLE_TOP reuses the detail activity if it is already at the top instead of stacking a
        // duplicate.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Subscribe(sticky = true)
    public void onClickRecentSearch(SearchKeysClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The search type is written onto the keys object carried by the event before it is handed
        // on.
        event.keys.searchType = "recent_search";
        openSearchResult(event.keys, "recent_search");
    }

    @Subscribe(sticky = true)
    public void onClickRecentSearchRemove(RecentSearchRemoveEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        viewModel.onSearchKeysSelected(event.keys);
    }

    @Subscribe(sticky = true)
    public void onClickSavedSearch(SavedSearchClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        event.keys.searchType = "saved_search";
        openSearchResult(event.keys, "saved_search");
    }

    @Subscribe(sticky = true)
    public void onClickSavedSearchRemove(SavedSearchDeleteEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        viewModel.loadItemsForSearchKeys(event.keys);
    }

    @Subscribe(sticky = true)
    public void onClickSavedEdit(SavedSearchEditEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        SearchKeys keys = event.keys;
        // Editing needs at least one of name, email flag, push flag or frequency; if all four are
        // blank, an error dialog is shown instead of the editor.
        if (Strings.isBlank(keys.name) && Strings.isBlank(keys.email_send_flag)
                && Strings.isBlank(keys.push_send_flag) && Strings.isBlank(keys.frequency)) {
            DialogUtil.showMessageDialog(getBaseActivity(), null,
                    getString(R.string.SearchActivity_edit_notifications_error_message));
        } else {
            Intent intent = SavedSearchEditActivity.createIntent(getBaseActivity(), keys);
            startActivity(intent);
        }
    }

    @Subscribe(sticky = true)
    public void onTrendingKeywordClick(TrendingKeywordEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        SearchKeys keys = new SearchKeys();
        // Only the keyword's title becomes the search keyword.
        keys.keyword = event.keyword.getTitle();
        keys.searchType = "trending_keywords";
        openSearchResult(keys, "trending_keywords");
    }

    /**
     * Opens search results inside the parent navigation fragment when there is one, with a back
     * stack entry. Without a parent, it starts SearchResultActivity with the same search type and
     * explore tab origin copied from the params object.
     */
    private void openSearchResult(SearchKeys keys, String searchType) {
        PascalSearchData params = new PascalSearchData();
        params.setPascalSearchType(searchType);
        params.setSearchFrom("explore_tab");

        NavigationControllerFragment fragment = (NavigationControllerFragment) getParentFragment();
        if (fragment != null) {
            fragment.replaceFragment(
                    SearchResultFragment.newInstance(keys, "", params), true);
        } else {
            Intent intent = new SearchResultActivity.SearchResultIntentBuilder(getBaseActivity())
                    .setSearchKeys(keys)
                    .setPascalSearchType(params.getPascalSearchType())
                    .setSuggest(params.isSuggest())
                    .setPascalSuggest(params.getPascalSuggest())
                    .setSearchFrom("explore_tab")
                    .setTappedSearchBar(params.isTappedSearchBar())
                    .build();
            startActivity(intent);
        }
    }

    @Subscribe(sticky = true)
    public void onClickSavedSeeAll(MoreSavedSearchesEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        // Without a parent navigation fragment, the see-all tap does nothing.
        NavigationControllerFragment fragment = (NavigationControllerFragment) getParentFragment();
        if (fragment != null ) {
            fragment.replaceFragment(SavedSearchListFragment.newInstance(), true);
        }
    }

    @Subscribe(sticky = true)
    public void onClickRecentSeeAll(MoreRecentSearchesEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        NavigationControllerFragment fragment = (NavigationControllerFragment) getParentFragment();
        if (fragment != null) {
            fragment.replaceFragment(RecentSearchListFragment.newInstance(), true);
        }
    }

    @Subscribe(sticky = true)
    public void onClickHelp(HelpClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        Map<String, String> params = new HashMap<>();
        // The help article URL carries the current access token as a query parameter, and the
        // event's keyword is the article path.
        params.put("access_token", auth.getAccessToken());
        String url = UrlBuilder.buildUrl(ServerUrls.helpCenterUrl
                + "article/" + event.keyword, params);
        startActivity(WebActivity.createIntent(getActivity(), url));
    }

    private static void handleSearchError(Throwable throwable) {
        // Errors are ignored
    }

    private static void handleLoadError(Throwable error) {
        // Errors are ignored
    }

    /**
     * Called on every resume so that focus and the soft keyboard left over from an earlier search
     * input are cleared.
     */
    private void hideKeyboard() {
        // to make out of focus
        getView().findViewById(R.id.root).requestFocus();

        // hide keyboard if not hidden
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
