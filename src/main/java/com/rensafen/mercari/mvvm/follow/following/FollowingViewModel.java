/*
 * Keeps the paged list of users a given user follows and exposes its state as Rx subjects:
 * loading, errors, single-row changes, appended counts and first-page completion. Page loads go
 * through FollowRepository and are observed on the main thread; the first page replaces the list,
 * later pages are appended. Follow toggles flip the item at once, send the request, log a tap
 * event, and flip it back if the request fails. All requests are held in one CompositeSubscription
 * that the fragment clears on pause.
 */
package com.rensafen.mercari.mvvm.follow.following;

import android.databinding.ObservableArrayList;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.mvvm.follow.FollowRepository;
import com.rensafen.mercari.mvvm.follow.FollowUser;
import com.rensafen.mercari.repository.ReplayRepository;
import com.rensafen.mercari.sizefilter.FirstFollowPrefs;
import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

import rx.subjects.PublishSubject;

public class FollowingViewModel extends ReplayRepository {

    FollowRepository repository;


    public ObservableArrayList<FollowUser> items = new ObservableArrayList<>();
    /**
     * A BehaviorSubject, so a new subscriber sees the current loading state at once; loadNextPage
     * also reads it to refuse overlapping loads.
     */
    public rx.subjects.BehaviorSubject<Boolean> loading = rx.subjects.BehaviorSubject.create();
    public PublishSubject<Throwable> errors = PublishSubject.create();
    public PublishSubject<Integer> itemChanged = PublishSubject.create();
    public PublishSubject<Integer> itemsInserted = PublishSubject.create();
    public PublishSubject<Boolean> loadFinished = PublishSubject.create();

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public void clearSubscriptions() {
        subscriptions.clear();
    }

    public void loadFirstPage(String userId) {
        loading.onNext(true);

        subscriptions.add(
                repository.getFollowings(userId, "")
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                (followings) -> onFirstPageLoaded(followings),
                                (error) -> onFirstPageFailed(error)
                        )
        );
    }

    private void onFirstPageLoaded(List<FollowUser> followings) {
        items.clear();
        items.addAll(followings);
        // Fires after the list is replaced, so the fragment's full adapter refresh sees the new
        // items.
        loadFinished.onNext(true);

        loading.onNext(false);
    }

    private void onFirstPageFailed(Throwable error) {
        errors.onNext(error);
        loading.onNext(false);
    }

    public void loadNextPage(String userId) {
        if (loading.getValue()) {
            return;
        }

        // The next page is keyed by the pagerId of the last loaded item.
        FollowUser lastItem = items.get(items.size() - 1);
        loading.onNext(true);

        subscriptions.add(
                repository.getFollowings(userId, lastItem.pagerId)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                (followings) -> onNextPageLoaded(followings),
                                (error) -> onNextPageFailed(error)
                        )
        );
    }

    private void onNextPageLoaded(List<FollowUser> followings) {
        items.addAll(followings);
        loading.onNext(false);
        // Emitted after addAll, so the fragment's start position, size minus count, points at the
        // first new row.
        itemsInserted.onNext(followings.size());
    }

    private void onNextPageFailed(Throwable error) {
        loading.onNext(false);
        errors.onNext(error);
    }

    public boolean hasMoreItems() {
        // Paging state lives in the repository, not in this class.
        return repository.hasNext();
    }

    private void updateFollowState(FollowUser followItem, boolean isFollowing) {
        followItem.isFollowing = isFollowing;
        // indexOf finds the item by equals; the position is sent so only that row is redrawn.
        int pos = items.indexOf(followItem);
        itemChanged.onNext(pos);
    }

    public void toggleFollow(FollowUser followItem, String userId) {
        String name;
        boolean willFollowing = !followItem.isFollowing;
        // Optimistic update: the row shows the new state before the request, and the error
        // handlers below restore the old one. For example, an item with isFollowing true becomes
        // false and calls unfollowUser, and an unfollow failure sets it back to true.
        updateFollowState(followItem, willFollowing);

        if (!willFollowing) {
            name = "unfollow_tap";
            unfollowUser(followItem);
        } else {
            name = "follow_tap";
            followUser(followItem);
        }

        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "source", "following_list");
        JsonUtils.putOpt(params, "page_user_id", userId);
        JsonUtils.putOpt(params, "target", followItem.friendId);
        // Logged once per tap, before the request result is known, with the tap name chosen above.
        Puree.send(LogEvent.newBuilder("follow", name).setParams(params.toString()).build());
    }

    private void unfollowUser(FollowUser followItem) {
        subscriptions.add(
                repository.unfollow(followItem.friendId)
                        .doOnNext((rx.functions.Action1<ApiResult>) apiResult -> { })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                (apiResult) -> onUnfollowSuccess(apiResult),
                                (error) -> onUnfollowError(followItem, error)
                        )
        );
    }

    private static void onUnfollowSuccess(ApiResult apiResult) {

    }

    private void onUnfollowError(FollowUser followItem, Throwable error) {
        errors.onNext(error);
        // Reverts the optimistic unfollow.
        updateFollowState(followItem, true);
    }

    private void followUser(FollowUser followItem) {
        subscriptions.add(
                repository.follow(followItem.friendId)
                        .doOnNext((rx.functions.Action1<ApiResult>) apiResult -> { })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                (apiResult) -> onFollowSuccess(apiResult),
                                (error) -> onFollowError(followItem, error)
                        )
        );
    }

    private static void onFollowSuccess(ApiResult apiResult) {
        // Calls markFirstFollow only when isFirstFollow returns false.
        if (!FirstFollowPrefs.isFirstFollow()) {
            FirstFollowPrefs.markFirstFollow();
        }
    }

    private void onFollowError(FollowUser followItem, Throwable error) {
        errors.onNext(error);
        // Reverts the optimistic follow.
        updateFollowState(followItem, false);
    }
}
