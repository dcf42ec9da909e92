/*
 * Backs a profile screen: it loads a user profile and publishes either the profile or an error on
 * PublishSubjects, and it toggles follow and item-like state. Follow and like are optimistic: the
 * observable state or item JSON changes first, the request goes through the injected
 * UserRepository, and a failure restores the old state. Every request subscription goes into one
 * CompositeSubscription that clearSubscriptions cancels, after which no pending revert runs.
 */
package com.rensafen.mercari.mvvm.profile;

import android.databinding.ObservableBoolean;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.exception.MercariError;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.repository.ReplayRepository;
import com.rensafen.mercari.sizefilter.FirstFollowPrefs;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class ProfileViewModel extends ReplayRepository {

    /**
     * Set by ProfileViewModelMembersInjector and null until then, so every request method needs
     * injection first.
     */
    UserRepository repository;

    public PublishSubject<UserProfile> profileSubject = PublishSubject.create();
    public ObservableBoolean followButtonVisible = new ObservableBoolean(false);

    /**
     * Holds the follow state of the shown user; toggleFollow reads and flips it.
     */
    public ObservableBoolean liked = new ObservableBoolean();

    public PublishSubject<Throwable> errorSubject = PublishSubject.create();
    /**
     * Receives only errors whose details carry the UserNotFoundException code; all other errors go
     * to errorSubject.
     */
    public PublishSubject<Throwable> userNotFoundSubject = PublishSubject.create();
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void clearSubscriptions() {
        // clear unsubscribes every held subscription but keeps the container usable for later
        // requests.
        subscriptions.clear();
    }

    public void loadProfile(String userId) {
        subscriptions.add(this.repository.getProfile(userId)
            .subscribe(this::onProfileLoaded, this::handleError));
    }

    private void onProfileLoaded(UserProfile profile) {
        profileSubject.onNext(profile);
    }

    /**
     * For example, a MercariError whose details include code "UserNotFoundException" goes only to
     * userNotFoundSubject, while one with other codes, or any other throwable, goes to
     * errorSubject.
     */
    private void handleError(Throwable throwable) {
        if (throwable instanceof MercariError) {
            MercariError me = (MercariError) throwable;
            ApiError[] errors = me.getErrorDetails();
            for (ApiError e : errors) {
                if ("UserNotFoundException".equals(e.getCode())) {
                    userNotFoundSubject.onNext(throwable);
                    return;
                }
            }
        }
        errorSubject.onNext(throwable);
    }

    public void setFollowable(boolean followable) {
        this.followButtonVisible.set(followable);
    }

    public void setLiked(boolean liked) {
        this.liked.set(liked);
    }

    public void toggleFollow(String userId) {
        // The value read here is the state before the tap. If it is true the user was followed, so
        // the UI flips to false, an unfollow is sent and the event is logged as "unfollow_tap".
        boolean following = liked.get();
        setLiked(!following);

        String event;
        if (following) {
            event = "unfollow_tap";
            unfollowUser(userId);
        } else {
            event = "follow_tap";
            followUser(userId);
        }
        // The log properties carry the screen source and the target user id as a JSON string.
        JSONObject data = new JSONObject();
        JsonUtils.putOpt(data, "source", "profile_page");
        JsonUtils.putOpt(data, "target", userId);
        Puree.send(LogEvent.newBuilder("follow", event)
            .prop(data.toString())
            .send());

    }

    private void unfollowUser(String userId) {
        subscriptions.add(this.repository.unfollow(userId)
            .doOnNext((Action1<ApiResult>) this.results::call)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProfileViewModel::syncUserSession, this::onUnfollowError));
    }

    private static void syncUserSession(ApiResult apiResult) {
    }

    private void onUnfollowError(Throwable error) {
        errorSubject.onNext(error);
        // Restores the followed state that toggleFollow flipped away.
        setLiked(true);
    }

    private void followUser(String userId) {
        subscriptions.add(this.repository.follow(userId)
            .doOnNext((Action1<ApiResult>) this.results::call)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProfileViewModel::onFollowSuccess, this::onFollowError));
    }

    private void onFollowError(Throwable error) {
        errorSubject.onNext(error);
        setLiked(false);
    }

    private static void onFollowSuccess(ApiResult result) {
        // Records the first successful follow once; later follows leave the flag as it is.
        if (!FirstFollowPrefs.isFirstFollow()) {
            FirstFollowPrefs.markFirstFollow();
        }
    }

    public void toggleLike(JSONObject item) {
        // The decision comes from the item's own "liked" value, so the item JSON must reflect the
        // current state.
        boolean liked = JsonUtils.optBoolean(item, "liked");

        if (liked) {
            unlikeItem(item);
        } else {
            likeItem(item);
        }

    }

    private void likeItem(JSONObject item) {
        // The item is updated before the request so the UI shows the like at once; onLikeResponse
        // and onLikeError undo it on failure.
        applyLikeState(item, true);

        String id = JsonUtils.optString(item, "id");
        subscriptions.add(this.repository.like(id)
            .subscribe((result) -> onLikeResponse(item, result),
                (error) -> onLikeError(item, error)));
    }

    private void onLikeResponse(JSONObject item, ApiResult result) {
        // A reply that arrives but reports failure is reverted the same way as a thrown error.
        if (!result.isSuccessful()) {
            applyLikeState(item, false);
        }
    }

    private void onLikeError(JSONObject item, Throwable error) {
        applyLikeState(item, false);
    }

    private void unlikeItem(JSONObject item) {
        applyLikeState(item, false);

        String id = JsonUtils.optString(item, "id");
        subscriptions.add(this.repository.unlike(id)
            .subscribe((result) -> onUnlikeResponse(item, result),
                (error) -> onUnlikeError(item, error)));
    }

    private void onUnlikeResponse(JSONObject item, ApiResult result) {
        if (!result.isSuccessful()) {
            applyLikeState(item, true);
        }
    }

    private void onUnlikeError(JSONObject item, Throwable error) {
        applyLikeState(item, true);
    }

    /**
     * Changes the passed JSONObject in place, then saves it through DatabaseManager under its "id"
     * value with the key "data_id". Each call moves num_likes by one, whatever the previous liked
     * value was. For example, num_likes 5 with liked true gives 6, and a failed request then calls
     * this with false, which gives 5 again.
     */
    public void applyLikeState(JSONObject data, boolean liked) {
        String id = JsonUtils.optString(data, "id");
        JsonUtils.putOpt(data, "liked", liked);
        int numLikes = JsonUtils.optInt(data, "num_likes");
        if (liked) {
            numLikes++;
        } else {
            numLikes--;
        }
        JsonUtils.putOpt(data, "num_likes", numLikes);
        DatabaseManager.applyJson(data, id, "data_id");
    }
}
