/*
 * Shows the user's saved searches and reacts to the row events posted by SavedSearchAdapter. On
 * resume it registers on the event bus, subscribes to the presenter's keysSubject on the main
 * thread, and only then triggers the load. Each emitted list replaces the contents of the list the
 * adapter shares. A tap starts a search, either inside the parent navigation fragment or as a new
 * activity. Delete hands the keys to the presenter's search method. Edit opens the edit screen
 * only when at least one notification-related field is set, and otherwise shows an error dialog.
 * onPause undoes the registration and subscriptions.
 */
package com.rensafen.mercari.mvvm.search.saved;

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
import com.rensafen.mercari.activity.SavedSearchEditActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class SavedSearchListFragment extends BaseFragment implements NavigationHost {

    /**
     * Package-private so SavedSearchListFragmentInjector can assign it; it stays null until
     * onCreate runs the injection.
     */
    SavedSearchPresenter viewModel;

    private SavedSearchAdapter adapter;
    /**
     * onPause calls clear() rather than unsubscribe(), so this composite can take a new
     * subscription on the next onResume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The one list instance given to the adapter. updateSearchKeys refills it in place so the
     * adapter keeps reading the same object.
     */
    private List<SearchKeys> searchKeys = new ArrayList<>();

    public static SavedSearchListFragment newInstance() {
        return new SavedSearchListFragment();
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

        adapter = new SavedSearchAdapter(searchKeys);

        RecyclerView _list = (RecyclerView) view.findViewById(R.id.saved_search_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_list.getContext());
        _list.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(_list.getContext(), layoutManager.getOrientation());

        Drawable dividerDrawable = ContextCompat.getDrawable(
                _list.getContext(),
                R.drawable.search_divider
        );

        // ContextCompat.getDrawable can return null, and in that case the default divider stays.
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
        // Registering delivers any sticky click, remove or edit event still held on the bus to the
        // handlers below straight away.
        EventBus.getDefault().register(this);
        // The subscription comes before the load call. If keysSubject does not replay, as with the
        // recent-search stream, a list emitted earlier would be missed.
        loadSavedSearches();

        viewModel.loadSavedSearchKeys();
    }

    public void loadSavedSearches() {
        subscriptions.add(viewModel.keysSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateSearchKeys));
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Stops keysSubject emissions from reaching the paused fragment.
        subscriptions.clear();

        // Lets the presenter drop its own in-flight work.
        viewModel.clear();

        setToolbarElevated(false);
        super.onPause();
    }

    /**
     * Runs on the main thread through observeOn. Clearing and refilling keeps the adapter's
     * reference valid, and an empty list yields zero rows.
     */
    public void updateSearchKeys(List<SearchKeys> gotSearchKeys) {
        searchKeys.clear();
        searchKeys.addAll(gotSearchKeys);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.title_saved_search);
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        // Raises the app bar's elevation; onPause resets it to 0.
        setToolbarElevated(true);

        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Subscribe(sticky = true)
    public void onClickSavedSearch(ClickSavedSearchEvent event) {
        // Removed first so the same sticky event is not delivered again when onResume registers
        // this fragment next time.
        EventBus.getDefault().removeStickyEvent(event);
        // Writes the searchType onto the SearchKeys object held in the shared list.
        event.searchKeys.searchType = "saved_search";
        startSearch(event.searchKeys, "saved_search");
    }

    @Subscribe(sticky = true)
    public void onClickSavedSearchRemove(RemoveSavedSearchEvent event) {
        // Removed first for the same redelivery reason before the presenter is called.
        EventBus.getDefault().removeStickyEvent(event);
        viewModel.search(event.searchKeys);
    }

    @Subscribe(sticky = true)
    public void onClickSavedEdit(EditSavedSearchEvent event) {
        // Removed before any branch, so a blank-field event that shows the dialog is also consumed
        // and does not reappear on the next resume.
        EventBus.getDefault().removeStickyEvent(event);
        SearchKeys searchKeys = event.searchKeys;
        // The error dialog appears only when all four fields are blank. For example, name "Shoes"
        // with the three flags blank opens the edit screen, while all four blank shows the dialog.
        if (Strings.isBlank(searchKeys.name)
                && Strings.isBlank(searchKeys.email_send_flag)
                && Strings.isBlank(searchKeys.push_send_flag)
                && Strings.isBlank(searchKeys.frequency)) {
            DialogUtil.showMessageDialog(
                    getBaseActivity(),
                    null,
                    getString(R.string.SearchActivity_edit_notifications_error_message)
            );
        } else {
            startActivity(SavedSearchEditActivity.createIntent(getBaseActivity(), searchKeys));
        }
    }

    private void startSearch(SearchKeys saved, String searchType) {
        PascalSearchData logData = new PascalSearchData();
        logData.setPascalSearchType(searchType);
        logData.setSearchFrom("saved_search_list");
        // The cast requires the parent to be a NavigationControllerFragment or absent; any other
        // parent type throws ClassCastException here.
        NavigationControllerFragment navigationController = (NavigationControllerFragment) getParentFragment();
        if (navigationController != null) {
            SearchResultFragment newFragment = SearchResultFragment.newInstance(saved, "", logData);
            navigationController.replaceFragment(newFragment, true);
        } else {
            // With no navigation parent, the search opens as its own activity. Only type and
            // source were set on logData, so its other logged fields carry a new
            // PascalSearchData's values.
            Intent intent = new SearchResultActivity.SearchResultIntentBuilder(getBaseActivity())
                    .setSearchKeys(saved)
                    .setPascalSearchType(logData.getPascalSearchType())
                    .setSuggest(logData.isSuggest())
                    .setPascalSuggest(logData.getPascalSuggest())
                    .setSearchFrom("saved_search_list")
                    .setTappedSearchBar(logData.isTappedSearchBar()).build();
            startActivity(intent);
        }
    }

    public void setToolbarElevated(boolean elevated) {
        View appBar = getBaseActivity().findViewById(R.id.app_bar_layout);
        // View.setElevation exists only from API 21. Older devices, and layouts without
        // app_bar_layout, are left unchanged.
        if (appBar != null && DeviceInfo.isSdkAtLeast21()) {
            if (elevated) {
                appBar.setElevation(getResources().getDimension(R.dimen.tool_bar_layout_elevation));
            } else {
                appBar.setElevation(0);
            }
        }
    }
}
