/*
 * Screen listing the users a given user follows, wired to FollowingViewModel. It shares the view
 * model's item list with a FollowerAdapter and forwards pull-to-refresh and scroll-to-end to the
 * view model's page loads. It turns the view model's Rx streams into refresh spinners, empty-view
 * changes, adapter notifications and error handling, with subscriptions and bus registration
 * living from onResume to onPause. Row taps arrive as sticky RowClickEvents: a follow-button tap
 * toggles following, a root tap opens the profile, and a RESULT_OK return reloads the list.
 */
package com.rensafen.mercari.mvvm.follow.following;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.binding.FollowingListBinding;
import com.rensafen.mercari.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.mercariapp.mercari.R;

public class FollowingFragment extends BaseFragment {
    FollowingViewModel viewModel;
    ErrorHandler apiErrorHandler;
    Auth auth;
    private FollowingListBinding binding;
    /**
     * Holds the view model stream subscriptions made in onResume; onPause clears it, which
     * unsubscribes them and keeps the container reusable for the next resume.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private String userId;

    public static FollowingFragment newInstance() {
        return new FollowingFragment();
    }

    public static FollowingFragment newInstance(String userId) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first because the lines below read auth.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        Bundle args = getArguments();
        if (args != null) {
            // With arguments but no user_id key, the signed-in user's id is the default; with no
            // arguments at all, as from the no-argument newInstance, the else branch uses the same
            // id.
            userId = args.getString("user_id", auth.getMeId());
        } else {
            userId = auth.getMeId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_following, container, false);
        binding.setViewModel(viewModel);

        binding.secondRefreshLayout.setOnRefreshListener(() -> reloadList());
        binding.refreshLayout.setOnRefreshListener(() -> reloadList());
        binding.followingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (viewModel.hasMoreItems()) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Loads more when the last item is attached: for example 20 items, 8 child
                    // views and first visible position 12 give 8 + 12 = 20. The cast relies on the
                    // LinearLayoutManager set just below.
                    if (recyclerView.getAdapter().getItemCount() == recyclerView.getChildCount() + ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()) {
                        loadMore();
                    }
                }
            }
        });
        binding.followingList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads viewModel.items directly, so the view model's list changes reach the
        // screen through the notify calls below.
        binding.followingList.setAdapter(new FollowerAdapter(getContext(), viewModel.items));
        // On the user's own list only, the empty-state texts are set to the following-specific
        // strings.
        if (userId.equals(auth.getMeId())) {
            ((TextView) binding.getRoot().findViewById(R.id.empty_title_tv)).setText(R.string.empty_following_title);
            ((TextView) binding.getRoot().findViewById(R.id.empty_content_tv)).setText(R.string.empty_following_message);
        }
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, but its results reach the view only through the
        // subscriptions made in onResume; loading, being a BehaviorSubject, replays its latest
        // value to them.
        viewModel.loadFirstPage(userId);
    }

    @Override
    public void onResume() {
        super.onResume();

        subscribeViewModel();
        // Registering delivers any sticky RowClickEvent still posted to onItemClick.
        EventBus.getDefault().register(this);
    }

    public void subscribeViewModel() {
        subscriptions.add(viewModel.errors.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(error -> showError(error)));
        subscriptions.add(viewModel.loading.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(loading -> setLoading(loading)));
        subscriptions.add(viewModel.itemChanged.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(position -> onItemChanged(position)));
        subscriptions.add(viewModel.itemsInserted.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(count -> onItemsInserted(count)));
        subscriptions.add(viewModel.loadFinished.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(loaded -> onRefreshed(loaded)));

    }

    private void showError(Throwable error) {
        apiErrorHandler.handleThrowable(error, getBaseActivity());
    }

    private void onRefreshed(Boolean loaded) {
        refreshAdapter();
    }

    @Override
    public void onPause() {
        subscriptions.clear();
        // Also cancels the view model's in-flight requests, so a page or follow call started
        // before the pause delivers nothing.
        viewModel.clearSubscriptions();

        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when opening a profile in onItemClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            reloadList();
        }
    }

    private void reloadList() {
        viewModel.loadFirstPage(userId);
    }

    private void setLoading(boolean loading) {
        binding.secondRefreshLayout.setRefreshing(loading);
        binding.refreshLayout.setRefreshing(loading);
        binding.emptyView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void onItemChanged(int pos) {
        binding.followingList.getAdapter().notifyItemChanged(pos);
    }

    private void onItemsInserted(int count) {
        // onNextPageLoaded appends before it emits, so the new rows sit at the end: 30 items after
        // a 10-item page give start 20.
        int startPos = viewModel.items.size() - count;
        binding.followingList.getAdapter().notifyItemRangeInserted(startPos, count);
    }


    private void refreshAdapter() {
        binding.followingList.getAdapter().notifyDataSetChanged();
    }

    private void loadMore() {
        viewModel.loadNextPage(userId);
    }

    @Subscribe(sticky = true)
    public void onItemClick(RowClickEvent event) {
        // Removed at once so the same sticky tap is not redelivered on the next register in
        // onResume.
        EventBus.getDefault().removeStickyEvent(event);
        int id = event.view.getId();
        if (id == R.id.follow_button) {
            // When this call returns true the follow toggle is skipped.
            if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "follow")) {
                return;
            }
            viewModel.toggleFollow(event.followItem, userId);
        } else if (id == R.id.root) {
            startActivityForResult(ProfileActivity.newIntent(getBaseActivity(), event.followItem.friendId), 101);
        }
    }
}
