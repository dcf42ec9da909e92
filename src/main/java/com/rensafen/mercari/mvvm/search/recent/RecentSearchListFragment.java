/*
 * Shows the user's recent searches and reacts to the row events posted by RecentSearchAdapter. On
 * resume it registers on the event bus, subscribes to the view model's results2 stream on the main
 * thread, and only then asks the view model to load. Each emitted list replaces the contents of
 * the list the adapter shares. Tapping a row starts a search, either inside the parent navigation
 * fragment or as a new activity. Deleting a row asks the view model to remove it, and the view
 * model then emits the remaining list. onPause undoes the registration and subscriptions so a
 * paused fragment receives nothing.
 */
package com.rensafen.mercari.mvvm.search.recent;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class RecentSearchListFragment extends BaseFragment implements NavigationHost {

    /**
     * Package-private so RecentSearchListFragmentInjector can assign it; it stays null until the
     * injection in onCreate runs.
     */
    RecentSearchViewModel viewModel;

    private RecentSearchAdapter adapter;
    /**
     * onPause calls clear() rather than unsubscribe(), which keeps this composite usable so the
     * next onResume can add to it again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The one list instance handed to the adapter in onCreateView. updateSearchKeys refills it in
     * place so the adapter keeps reading the same object.
     */
    private List<SearchKeys> searchKeys = new ArrayList<>();

    public static RecentSearchListFragment newInstance() {
        return new RecentSearchListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills viewModel through the app component; this must happen before onResume uses it.
        ThisApplication.from(getContext())
                .getAppComponent()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_search_list, container, false);
        adapter = new RecentSearchAdapter(searchKeys);

        RecyclerView _list = (RecyclerView) view.findViewById(R.id.saved_search_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_list.getContext());
        _list.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                _list.getContext(),
                layoutManager.getOrientation()
        );

        Drawable dividerDrawable = ContextCompat.getDrawable(
                _list.getContext(),
                R.drawable.search_divider
        );

        // ContextCompat.getDrawable can return null, and in that case the decoration keeps its
        // default divider.
        if (dividerDrawable != null)
            dividerItemDecoration.setDrawable(dividerDrawable);

        _list.addItemDecoration(dividerItemDecoration);
        _list.setAdapter(adapter);
        return view;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering delivers any sticky click or remove event still held on the bus to the
        // handlers below at once.
        EventBus.getDefault().register(this);
        // The subscription is made before the load is triggered because results2 is a
        // PublishSubject and does not replay. A list emitted before this subscription would be
        // lost and the screen would stay empty.
        loadSearchKeys();

        viewModel.loadRecentSearches();
    }

    public void loadSearchKeys() {
        subscriptions.add(viewModel.results2.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateSearchKeys));
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Drops the results2 subscription so emissions stop reaching a paused fragment.
        subscriptions.clear();

        // Also drops the view model's own load and delete subscriptions.
        viewModel.clearSubscriptions();

        setToolbarElevated(false);
        super.onPause();
    }

    /**
     * Runs on the main thread because of observeOn. Clearing and refilling keeps the adapter's
     * reference valid, and an empty incoming list leaves zero rows.
     */
    public void updateSearchKeys(List<SearchKeys> gotSearchKeys) {
        searchKeys.clear();
        searchKeys.addAll(gotSearchKeys);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.title_recent_search);
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        // Raises the app bar's elevation; onPause resets it to 0.
        setToolbarElevated(true);

        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Subscribe(sticky = true)
    public void onClickRecentSearch(ClickRecentSearchEvent event) {
        // Removed first so the same sticky event is not delivered again the next time onResume
        // registers this fragment.
        EventBus.getDefault().removeStickyEvent(event);
        // Writes to the SearchKeys object held in the shared list, so that row's keys keep this
        // searchType afterwards.
        event.searchKeys.searchType = "saved_search";
        startSearch(event.searchKeys, "saved_search");
    }

    @Subscribe(sticky = true)
    public void onClickRecentSearchRemove(RemoveRecentSearchEvent event) {
        // Removed for the same reason. The view model deletes the keys and republishes the
        // remaining ones through results2, which updateSearchKeys then applies.
        EventBus.getDefault().removeStickyEvent(event);
        viewModel.removeSearchKeys(event.searchKeys);
    }

    private void startSearch(SearchKeys saved, String searchType) {
        PascalSearchData logData = new PascalSearchData();
        logData.setPascalSearchType(searchType);
        logData.setSearchFrom("recent_search_list");
        // The cast requires the parent to be a NavigationControllerFragment or absent; any other
        // parent fragment type throws ClassCastException here.
        NavigationControllerFragment navigationController = (NavigationControllerFragment) getParentFragment();
        if (navigationController != null) {
            SearchResultFragment newFragment = SearchResultFragment.newInstance(saved, "", logData);
            navigationController.replaceFragment(newFragment, true);
        } else {
            // With no navigation parent, the search opens as its own activity. Only type and
            // source are set on logData above, so the other logged fields are whatever a new
            // PascalSearchData holds.
            Intent intent = new SearchResultActivity.SearchResultIntentBuilder(getBaseActivity())
                    .setSearchKeys(saved)
                    .setPascalSearchType(logData.getPascalSearchType())
                    .setSuggest(logData.isSuggest())
                    .setPascalSuggest(logData.getPascalSuggest())
                    .setSearchFrom("recent_search_list")
                    .setTappedSearchBar(logData.isTappedSearchBar()).build();
            startActivity(intent);
        }
    }

    public void setToolbarElevated(boolean elevated) {
        View appBar = getBaseActivity().findViewById(R.id.app_bar_layout);
        // View.setElevation exists only from API 21, so older devices are left unchanged, as are
        // activities whose layout has no app_bar_layout.
        if (appBar != null && DeviceInfo.isSdkAtLeast21()) {
            if (elevated) {
                appBar.setElevation(getResources().getDimension(R.dimen.tool_bar_layout_elevation));
            } else {
                appBar.setElevation(0);
            }
        }
    }
}
