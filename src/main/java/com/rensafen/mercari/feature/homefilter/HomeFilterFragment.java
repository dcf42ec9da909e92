/*
 * Shows the home screen's size filter panel as a list of expandable groups and turns taps into
 * events and view-model calls. In onResume the fragment subscribes to the view model's
 * filtersSubject and then asks it to load items, and the built list arrives on the main thread and
 * goes into the adapter. Tapping a child option arrives as a sticky FilterCheckEvent that updates
 * the stored selection, logs it and posts a HomeRefreshEvent. Clear all and root taps post refresh
 * and close events. onPause undoes the EventBus registration and the subject subscription.
 */
package com.rensafen.mercari.feature.homefilter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.feature.homefilter.events.FilterCheckEvent;
import com.rensafen.mercari.feature.homefilter.events.FilterCloseEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeRefreshEvent;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.util.BitmapUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class HomeFilterFragment extends BaseFragment {

    private com.xwray.groupie.GroupAdapter adapter;
    private RecyclerView filterList;
    HomeFilterViewModel viewModel;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The top padding goes into the arguments so it is still there when the fragment is recreated;
     * onCreateView reads it back under the same key.
     */
    public static HomeFilterFragment newInstance(int paddingTop) {
        Bundle args = new Bundle();
        args.putInt("padding_top", paddingTop);
        HomeFilterFragment fragment = new HomeFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills viewModel through the app component, and onResume and every click handler depend
        // on it, so this must run first.
        ThisApplication.from(getActivity()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_filter, container, false);
        // Only the top and right sides get padding: the top from the arguments, the right from
        // spacing_medium.
        view.setPadding(0, getArguments().getInt("padding_top"), getContext().getResources().getDimensionPixelSize(R.dimen.spacing_medium), 0);
        // A tap on the root view, outside the list, asks the host to close the panel through a
        // sticky event.
        view.setOnClickListener(HomeFilterFragment::onRootClick);
        // The arrow image is a 48 by 24 triangle bitmap drawn in the background colour, so it
        // joins the panel to its anchor.
        int triangleColor = ContextCompat.getColor(getContext(), R.color.mercari_background);
        ((ImageView) view.findViewById(R.id.arrow)).setImageBitmap(BitmapUtils.createTriangle(48, 24, triangleColor));
        view.findViewById(R.id.clear_all).setOnClickListener(this::onClearAllClick);

        filterList = (RecyclerView) view.findViewById(R.id.filter_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        filterList.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the list scrolls together with its parent rather than
        // on its own.
        filterList.setNestedScrollingEnabled(false);
        adapter = new com.xwray.groupie.GroupAdapter<>();
        filterList.setAdapter(adapter);
        return view;
    }

    private static void onRootClick(View v) {
        EventBus.getDefault().postSticky(new FilterCloseEvent());
    }

    /**
     * Stored selections are cleared and the loaded child items are reset first, and then the home
     * screen is asked to refresh with the now empty filter.
     */
    private void onClearAllClick(View view) {
        viewModel.clearSelections();
        EventBus.getDefault().postSticky(new HomeRefreshEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here replays any sticky FilterCheckEvent that was posted while the fragment
        // was paused.
        EventBus.getDefault().register(this);
        // The subscription has to exist before loadItems runs, because a PublishSubject does not
        // replay items emitted before subscribe.
        loadFilters();
        viewModel.loadItems();
    }

    public void loadFilters() {
        subscriptions.add(viewModel.filtersSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFilters));
    }

    private void showFilters(List items) {
        adapter.update(items);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Dropping the subscription here means the next onResume does not stack a second one on
        // the same subject.
        subscriptions.clear();
        super.onPause();
    }

    @Subscribe(sticky = true)
    public void onFilterCheck(FilterCheckEvent event) {
        // The event is removed first so that later registrations do not deliver it again and
        // toggle the same option twice.
        EventBus.getDefault().removeStickyEvent(event);
        viewModel.setFilterSelected(event.isSelected(), event.getOption());
        viewModel.logSelections();
        EventBus.getDefault().postSticky(new HomeRefreshEvent());
    }

}
