/*
 * Holds the follower list state for FollowerFragment. users is the list the adapter shows, and the
 * subjects report loading, errors, single changed rows, appended counts and full reloads. Pages
 * come from FollowRepository and are observed on the main thread before users changes, and each
 * next page is keyed on the last user's pager id. A follow toggle updates the row at once, sends
 * the follow or unfollow request, reverts the flag if the request fails, and sends a log event.
 * unsubscribe clears every pending request.
 */
package com.rensafen.mercari.mvvm.follow.follower;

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

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class FollowerViewModel extends ReplayRepository {

    FollowRepository repository;

    public ObservableArrayList<FollowUser> users = new ObservableArrayList<>();
    /**
     * Keeps the latest loading flag, so a late subscriber sees the current state and loadNextPage
     * can read it with getValue.
     */
    public BehaviorSubject<Boolean> loading = BehaviorSubject.create();
    public PublishSubject<Throwable> errors = PublishSubject.create();
    public PublishSubject<Integer> changedPositions = PublishSubject.create();
    public PublishSubject<Integer> insertedCount = PublishSubject.create();
    public PublishSubject<Boolean> loaded = PublishSubject.create();

    /**
     * Separate from the fragment's subscriptions. unsubscribe uses clear, so the view model keeps
     * accepting work after the fragment resumes.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void unsubscribe() {
        subscriptions.clear();
    }

    public void loadFirstPage(String userId) {
        loading.onNext(true);
        // An empty pager id asks for the first page.
        subscriptions.add(repository.getFollowers(userId, "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFirstPageLoaded, this::onFirstPageError));
    }

    public void loadNextPage(String userId) {
        // Drops the call while any load is running, so repeated scroll events do not request the
        // same page twice.
        if (loading.getValue()) {
            return;
        }
        // The list must hold at least one user here; the fragment calls this only when the last
        // row is visible.
        FollowUser lastUser = users.get(users.size() - 1);
        loading.onNext(true);
        subscriptions.add(repository.getFollowers(userId, lastUser.pagerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNextPageLoaded, this::onNextPageError));
    }

    private void onNextPageLoaded(List<FollowUser> followers) {
        // Appends before emitting insertedCount, because the fragment computes the insert start
        // from the new list size.
        users.addAll(followers);
        loading.onNext(false);
        insertedCount.onNext(followers.size());
    }

    private void onNextPageError(Throwable t) {
        loading.onNext(false);
        errors.onNext(t);
    }

    private void onFirstPageLoaded(List<FollowUser> followers) {
        // Replaces every user, so a refresh and the first load behave the same; loaded is emitted
        // before loading turns false.
        users.clear();
        users.addAll(followers);
        loaded.onNext(true);
        loading.onNext(false);
    }

    private void onFirstPageError(Throwable t) {
        errors.onNext(t);
        loading.onNext(false);
    }

    public boolean hasNext() {
        return repository.hasNext();
    }

    public void setFollowState(FollowUser item, boolean newState) {
        item.isFollowing = newState;
        // FollowUser defines no equals, so indexOf matches this exact instance, and gives -1 once
        // a reload has replaced the list.
        int position = users.indexOf(item);
        changedPositions.onNext(position);
    }

    public void toggleFollow(FollowUser user, String userId) {
        // Example: isFollowing false becomes true at once, followUser is called and follow_tap is
        // logged; both the request and the event name use the old state.
        boolean oldState = user.isFollowing;
        setFollowState(user, !oldState);
        String eventName = oldState ? "unfollow_tap" : "follow_tap";
        if (oldState) {
            unfollowUser(user);
        } else {
            followUser(user);
        }
        // The log properties record the list source, the owner of the listed page and the tapped
        // user.
        JSONObject prop = new JSONObject();
        JsonUtils.putOpt(prop, "source", "follower_list");
        JsonUtils.putOpt(prop, "page_user_id", userId);
        JsonUtils.putOpt(prop, "target", user.friendId);
        Puree.send(LogEvent.newBuilder("follow", eventName).prop(prop.toString()).send());
    }

    private void unfollowUser(FollowUser user) {
        // handleUnfollowResponse does nothing, so a successful unfollow needs no further step;
        // only an error changes state.
        subscriptions.add(repository.unfollow(user.friendId)
                .doOnNext(FollowerViewModel::handleUnfollowResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FollowerViewModel::handleUnfollowResponse,
                        throwable -> onUnfollowError(user, throwable)));
    }

    private static void handleUnfollowResponse(ApiResult apiResult) {

    }

    private void onUnfollowError(FollowUser user, Throwable throwable) {
        errors.onNext(throwable);
        // Restores the state held before the toggle, which was following.
        setFollowState(user, true);
    }

    private void followUser(FollowUser user) {
        // handleFollowResponse is passed to both doOnNext and subscribe, so it runs twice for each
        // successful response.
        subscriptions.add(repository.follow(user.friendId)
                .doOnNext(FollowerViewModel::handleFollowResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FollowerViewModel::handleFollowResponse,
                        throwable -> onFollowError(user, throwable)));
    }

    private void onFollowError(FollowUser user, Throwable throwable) {
        errors.onNext(throwable);
        setFollowState(user, false);
    }

    private static void handleFollowResponse(ApiResult apiResult) {
        if (!FirstFollowPrefs.isFirstFollow()) {
            FirstFollowPrefs.markFirstFollow();
        }
    }
}
