/*
 * Shows the user's liked items in a two-column paged grid and keeps it in step with the
 * SavedSheetViewModel through LiveData observers. These observers are attached in onCreateView and
 * detached in onDestroyView. Taps on a cell and on its like button arrive as sticky EventBus
 * events while the fragment is resumed. A tap opens the item detail screen for a result, or
 * toggles the like through the view model, and each action is logged with Puree. When the detail
 * screen returns, its saved flag is copied back onto the matching item.
 */
package com.rensafen.mercari.feature.savedsheet;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.paging.PagedList;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.feature.homescreen.events.HomeSavedCloseEvent;
import com.rensafen.mercari.feature.savedsheet.events.ItemClickEvent;
import com.rensafen.mercari.feature.savedsheet.events.LikeClickEvent;
import com.rensafen.mercari.feature.savedsheet.repository.NetworkState;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SavedSheetFragment extends BaseFragment {

    /**
     * Set by SavedSheetFragmentInjector during the inject call in onCreate, and used from
     * onCreateView onward.
     */
    SavedSheetViewModel viewModel;
    ErrorHandler errorHandler;

    View sheetLayout;
    View emptyLayout;

    SavedSheetAdapter adapter;

    /**
     * Each observer is kept in a field so that the same instance can be removed in onDestroyView.
     */
    Observer<PagedList<SavedItem>> itemsObserver = this::submitList;
    private void submitList(PagedList<SavedItem> items) {
        adapter.submitList(items);
    }

    Observer<NetworkState> networkStateObserver = this::applyNetworkState;
    /**
     * Drives the adapter's footer from the state of later page loads and also reports any error.
     */
    private void applyNetworkState(NetworkState networkState) {
        adapter.setNetworkState(networkState);
        if (networkState.error != null)
            errorHandler.handleThrowable(networkState.error, getBaseActivity());
    }

    Observer<NetworkState> footerStateObserver = this::showNetworkError;
    /**
     * The initial-load state only reports errors and never changes the footer.
     */
    private void showNetworkError(NetworkState networkState) {
        if (networkState.error != null)
            errorHandler.handleThrowable(networkState.error, getBaseActivity());
    }

    Observer<SavedItem> itemChangeObserver = this::refreshItem;
    /**
     * indexOf relies on reference equality, so this finds the exact object that the view model
     * changed.
     */
    private void refreshItem(SavedItem item) {
        int position = adapter.getCurrentList().indexOf(item);
        adapter.notifyItemChanged(position);
    }

    Observer<Boolean> emptyStateObserver = this::updateEmptyState;
    /**
     * Exactly one of the two layouts is visible at a time.
     */
    private void updateEmptyState(Boolean empty) {
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        sheetLayout.setVisibility(!empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, because onCreateView reads viewModel right away.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_sheet, container, false);

        // Consuming every touch keeps taps on empty parts of the sheet from reaching views behind
        // it.
        view.setOnTouchListener((v, event) -> true);

        adapter = new SavedSheetAdapter();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.saved_list);
        recyclerView.setAdapter(adapter);
        // The two columns match GridSpacingDecoration, which treats positions 0 and 1 as the first
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));

        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.saved_image_space)));

        // disable change animations
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Get layouts
        sheetLayout = view.findViewById(R.id.saved_sheet_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);

        // The observers are bound to the fragment's lifecycle rather than the view's, so
        // onDestroyView removes them explicitly. Without that, a recreated view would register a
        // second set.
        viewModel.emptyState.observe(this, emptyStateObserver);
        viewModel.items.observe(this, itemsObserver);
        viewModel.afterState.observe(this, networkStateObserver);
        viewModel.initialState.observe(this, footerStateObserver);
        viewModel.itemUpdates.observe(this, itemChangeObserver);

        // Closing posts a sticky event so that a subscriber which registers later still receives
        // it. The log entry carries an empty JSON object.
        view.findViewById(R.id.saved_close).setOnClickListener(v -> {
            EventBus.getDefault().postSticky(new HomeSavedCloseEvent());

            JSONObject data = new JSONObject();
            Puree.send(
                    LogEvent.newBuilder("saved", "saved_close_button_tap")
                            .setProp(data.toString())
                            .send());
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Click events are handled only while the fragment is resumed. Sticky events posted
        // earlier are delivered when it registers here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // dispose also invalidates the repository.
        viewModel.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        viewModel.emptyState.removeObserver(emptyStateObserver);
        viewModel.items.removeObserver(itemsObserver);
        viewModel.afterState.removeObserver(networkStateObserver);
        viewModel.initialState.removeObserver(footerStateObserver);
        viewModel.itemUpdates.removeObserver(itemChangeObserver);

        super.onDestroyView();
    }

    /**
     * Reloading goes through the repository's retry.
     */
    public void reload() {
        viewModel.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1000 is the request code that launchItemDetail uses. A missing "saved" extra is
                // read as true. The model is updated only when the returned flag differs from the
                // local one, so numLikes is not adjusted twice.
                case 1000:
                    boolean updatedSaved = data.getBooleanExtra("saved", true);
                    String itemId = data.getStringExtra("item_id");
                    SavedItem item = adapter.findItemById(itemId);
                    if (item != null && item.saved != updatedSaved)
                        viewModel.setSaved(item, updatedSaved);
                    break;
            }
        }
    }

    @Subscribe(sticky = true)
    public void onClickItem(ItemClickEvent event) {
        // Removing the sticky event stops it from being delivered again at the next register in
        // onResume.
        EventBus.getDefault().removeStickyEvent(event);

        // open item detail
        openItemDetail("saved", event.item.itemId, event.item.itemName);

        // purée it
        JSONObject trackingData = new JSONObject();
        JsonUtils.putOpt(trackingData, "item_id", event.item.itemId);
        JsonUtils.putOpt(trackingData, "status", event.item.status);
        Puree.send(
                LogEvent.newBuilder("saved", "saved_item_tap")
                        .setProp(trackingData.toString())
                        .send());
    }

    private void openItemDetail(String page, String itemId, String name) {
        ItemDetailAnalyticsData analyticsData = ItemDetailAnalyticsData.newBuilder()
                .setSource(page)
                .build();

        // The detail intent is built asynchronously, and the activity starts when it is emitted.
        ItemDetailIntents.getItemDetailIntent(getActivity(), itemId, name, analyticsData)
                .subscribe(this::launchItemDetail);
    }

    private void launchItemDetail(Intent intent) {
        // SINGLE_TOP reuses the detail activity if it is already on top instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1000);
    }

    @Subscribe(sticky = true)
    public void onClickItemSave(LikeClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        SavedItem item = event.item;
        // toggleSaved flips item.saved synchronously, so the event name below reflects the new
        // state. Saving an unsaved item logs "saved_save_tap".
        viewModel.toggleSaved(item);

        String eventName = item.saved
                ? "saved_save_tap"
                : "saved_unsave_tap";

        JSONObject data = new JSONObject();
        JsonUtils.putOpt(data, "item_id", item.itemId);
        JsonUtils.putOpt(data, "status", item.status);
        Puree.send(
                LogEvent.newBuilder("saved", eventName)
                        .setProp(data.toString())
                        .send()
        );
    }
}
