/*
 * Shows the themes for one gender and lets the user toggle them. The view model owns the list and
 * the adapter reads it; this fragment only passes view model events on to the adapter and the
 * error handler. It subscribes in onResume and, in onPause, drops those subscriptions along with
 * the view model's own. Dependencies are injected in onCreate, before onCreateView uses the view
 * model.
 */
package com.rensafen.mercari.feature.themesheet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.feature.homescreen.events.HomeRefreshEvent;
import com.rensafen.mercari.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class ThemeListFragment extends BaseFragment implements ThemeViewHolder.ThemeClickListener {

    ThemeListViewModel viewModel;

    ErrorHandler errorHandler;

    private RecyclerView recyclerView;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The category is stored under the gender argument, which onCreateView reads to load the
     * matching themes.
     */
    public static ThemeListFragment newInstance(String category) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putString("gender", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(getContext()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list, container, false);
        view.setOnTouchListener(ThemeListFragment::onTouch);

        // The adapter is handed viewModel.themes itself, so refills and toggles in the view model
        // change what the rows show once the adapter is notified.
        ThemeAdapter themeAdapter = new ThemeAdapter(getBaseActivity(), viewModel.themes, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.theme_list);
        recyclerView.setAdapter(themeAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without a gender argument no themes are requested and the list stays empty.
            viewModel.loadThemes(arguments.getString("gender"));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        subscribe();
    }

    /**
     * The view model's subjects are PublishSubjects, so events sent while the fragment is paused
     * are not replayed when it resumes.
     */
    public void subscribe() {
        subscriptions.add(viewModel.errors
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onError));

        subscriptions.add(viewModel.itemChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyItemChanged));

        subscriptions.add(viewModel.dataChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataChanged));
    }

    private void onError(Throwable throwable) {
        this.errorHandler.handleThrowable(throwable, getBaseActivity());
    }

    private void onDataChanged(Boolean changed) {
        refreshAdapter();
    }

    @Override
    public void onPause() {
        viewModel.unsubscribe();
        // Calling clear rather than unsubscribe keeps the CompositeSubscription usable, so the
        // next onResume can add to it again.
        subscriptions.clear();
        super.onPause();
    }

    private void refreshAdapter() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void notifyItemChanged(int index) {
        recyclerView.getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onThemeSelected(Theme theme) {
        // After the toggle, a sticky HomeRefreshEvent is posted, and subscribers that register
        // later still receive it.
        viewModel.toggleTheme(theme);
        EventBus.getDefault().postSticky(new HomeRefreshEvent());
    }

    // Consumes touches so they do not reach the views below
    private static boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
