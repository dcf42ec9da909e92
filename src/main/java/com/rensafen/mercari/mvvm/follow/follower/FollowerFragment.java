/*
 * Shows the followers of one user and is wired to FollowerViewModel through data binding and Rx
 * subjects. onCreate injects dependencies and resolves the user id, falling back to the signed-in
 * user. onCreateView sets up both refresh layouts, paging triggered by scrolling, and an adapter
 * over viewModel.users; onActivityCreated then loads the first page. The subscriptions to the view
 * model's streams and the EventBus registration exist only between onResume and onPause, and
 * pausing also cancels the view model's pending requests. Row taps arrive as sticky
 * FollowItemClickEvents and either open the profile or toggle the follow state.
 */
package com.rensafen.mercari.mvvm.follow.follower;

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
import com.rensafen.mercari.binding.FollowerListBinding;
import com.rensafen.mercari.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class FollowerFragment extends BaseFragment {

    /**
     * Injected in onCreate; its users list is shared with the adapter.
     */
    FollowerViewModel viewModel;

    ErrorHandler apiErrorHandler;

    Auth auth;

    private FollowerListBinding binding;
    /**
     * Resolved once in onCreate and reused for every load, every follow toggle and the empty-state
     * check.
     */
    private String userId;

    /**
     * Holds the subscriptions to the view streams. onPause calls clear rather than unsubscribe, so
     * the same composite can accept new subscriptions on the next onResume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Sets no arguments, so onCreate uses the signed-in user's id.
     */
    public static FollowerFragment newInstance() {
        return new FollowerFragment();
    }

    public static FollowerFragment newInstance(String userId) {
        FollowerFragment fragment = new FollowerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before auth is read below.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns the signed-in id when user_id is absent or null.
            userId = bundle.getString("user_id", auth.getMeId());
        } else {
            userId = auth.getMeId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_follower, container, false);
        binding.setViewModel(viewModel);
        // Both refresh layouts reload the first page, and setLoading drives both spinners
        // together.
        binding.secondRefreshLayout.setOnRefreshListener(() -> reloadList());
        binding.refreshLayout.setOnRefreshListener(() -> reloadList());
        binding.followList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging stops once the last list response reported has_next as false.
                if (!viewModel.hasNext()) {
                    return;
                }
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: 5 children visible from first position 15 with 20 items loaded gives 5
                // + 15 == 20, so the last row is on screen and the next page is requested;
                // loadNextPage ignores repeated calls while a load is running.
                if (visibleItemCount + manager.findFirstVisibleItemPosition() == totalItemCount) {
                    loadMore();
                }
            }
        });
        binding.followList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads viewModel.users directly, so changes appear only after the notify
        // calls in onItemChanged, onItemsInserted and refreshAdapter.
        binding.followList.setAdapter(new FollowerAdapter(getContext(), viewModel.users));

        // The signed-in user's own list gets its own empty-state text; other users keep the
        // layout's default text.
        if (userId.equals(auth.getMeId())) {
            TextView titleTv = (TextView) binding.getRoot().findViewById(R.id.empty_title_tv);
            titleTv.setText(R.string.empty_follower_title);
            TextView contentTv = (TextView) binding.getRoot().findViewById(R.id.empty_content_tv);
            contentTv.setText(R.string.empty_follower_message);
        }

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter already exists when results arrive.
        viewModel.loadFirstPage(userId);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeViewModel();
        // onItemClick is a sticky subscriber, so registering here delivers any
        // FollowItemClickEvent still held as sticky.
        EventBus.getDefault().register(this);
    }

    /**
     * loading is a BehaviorSubject, so its latest value reaches a subscription made here even if
     * it was emitted earlier; the other streams are PublishSubjects and deliver only what is
     * emitted after subscribing.
     */
    public void subscribeViewModel() {
        subscriptions.add(viewModel.errors
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showError));
        subscriptions.add(viewModel.loading
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setLoading));
        subscriptions.add(viewModel.changedPositions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemChanged));
        subscriptions.add(viewModel.insertedCount
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsInserted));
        subscriptions.add(viewModel.loaded
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshed));
    }

    private void showError(Throwable e) {
        apiErrorHandler.handleThrowable(e, getBaseActivity());
    }

    /**
     * The value is ignored: a first-page load replaced every user, so the whole list is redrawn.
     */
    private void onRefreshed(Boolean aBoolean) {
        refreshAdapter();
    }


    @Override
    public void onPause() {
        subscriptions.clear();
        // Also cancels the view model's pending loads and follow requests.
        viewModel.unsubscribe();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 102 is the request code for the profile screen started from onItemClick; coming
                // back with RESULT_OK reloads from the first page.
                case 102:
                    reloadList();
            }
        }
    }

    private void reloadList() {
        viewModel.loadFirstPage(userId);
    }

    private void setLoading(boolean isLoading) {
        // Both spinners follow the same flag, and the empty view is visible whenever loading is
        // false.
        binding.secondRefreshLayout.setRefreshing(isLoading);
        binding.refreshLayout.setRefreshing(isLoading);
        binding.emptyView.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
    }

    private void onItemChanged(int position) {
        binding.followList.getAdapter().notifyItemChanged(position);
    }

    private void onItemsInserted(int inserted) {
        // Example: 20 users after 8 were appended gives start 12, so rows 12 to 19 are reported as
        // inserted; this relies on the view model appending before it emits the count.
        int start = viewModel.users.size() - inserted;
        binding.followList.getAdapter().notifyItemRangeInserted(start, inserted);
    }

    private void refreshAdapter() {
        binding.followList.getAdapter().notifyDataSetChanged();
    }

    private void loadMore() {
        viewModel.loadNextPage(userId);
    }

    @Subscribe(sticky = true)
    public void onItemClick(FollowItemClickEvent event) {
        // The sticky event is removed first so it is not delivered again on the next register.
        EventBus.getDefault().removeStickyEvent(event);
        switch (event.view.getId()) {
            case R.id.root:
                Intent intent = ProfileActivity.newIntent(getBaseActivity(), event.item.friendId);
                startActivityForResult(intent, 102);
                break;
            case R.id.follow_button:
                // When this call returns true the tap is dropped and the follow state is left
                // alone.
                if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "follow")) {
                    return;
                }
                // userId is the owner of the list; the view model uses it only in the log event.
                viewModel.toggleFollow(event.item, userId);
                break;
        }
    }
}
