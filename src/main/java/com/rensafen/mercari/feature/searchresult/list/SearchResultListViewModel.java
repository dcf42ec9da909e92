/*
 * Toggles an item's like state optimistically. The item JSON and its cached copy change at once,
 * then the like or unlike request runs through the repository, and an unsuccessful result or an
 * error reverses the change. Requests are collected in one CompositeSubscription so that clear(),
 * which the fragment calls in onPause, can cancel those still pending.
 */
package com.rensafen.mercari.feature.searchresult.list;

import android.arch.lifecycle.ViewModel;

import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

@Deprecated
public class SearchResultListViewModel extends ViewModel {
    SearchResultListRepository repository;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Unsubscribes every pending request; the CompositeSubscription remains usable for later
     * additions.
     */
    public void clear() {
        subscriptions.clear();
    }

    /**
     * The current "liked" value picks the direction, so two quick taps send a like and then an
     * unlike.
     */
    public void toggleLike(JSONObject json) {
        boolean isOriginallyLiked = JsonUtils.optBoolean(json, "liked");
        if (isOriginallyLiked) {
            unlike(json);
        } else {
            like(json);
        }
    }

    private void like(JSONObject json) {
        updateLikeState(json, true);

        String id = JsonUtils.optString(json, "id");
        subscriptions.add(repository.likeItem(id)
                .subscribe(apiResult -> onLikeResult(json, apiResult), error -> onLikeError(json, error)));
    }

    /**
     * Only an unsuccessful result rolls the change back; a success keeps the optimistic state.
     */
    private void onLikeResult(JSONObject json, ApiResult result) {
        if (!result.isSuccessful()) {
            updateLikeState(json, false);
        }
    }

    private void onLikeError(JSONObject json, Throwable error) {
        updateLikeState(json, false);
    }

    private void unlike(JSONObject json) {
        updateLikeState(json, false);

        String id = JsonUtils.optString(json, "id");
        subscriptions.add(repository.unlikeItem(id)
                .subscribe(apiResult -> onUnlikeResult(json, apiResult), error -> onUnlikeError(json, error)));
    }

    private void onUnlikeResult(JSONObject json, ApiResult result) {
        if (!result.isSuccessful()) {
            updateLikeState(json, true);
        }
    }

    private void onUnlikeError(JSONObject json, Throwable error) {
        updateLikeState(json, true);
    }

    /**
     * Sets "liked", moves "num_likes" by one and writes the JSON to DatabaseManager for its "id"
     * under "data_id". Liking an item with 4 likes gives 5; a failed request then calls this with
     * false, which brings it back to 4.
     */
    public void updateLikeState(JSONObject json, boolean state) {
        // update data
        String id = JsonUtils.optString(json, "id");
        JsonUtils.putOpt(json, "liked", state);
        int likeCount = JsonUtils.optInt(json, "num_likes");
        if (state) {
            likeCount++;
        } else {
            likeCount--;
        }
        JsonUtils.putOpt(json, "num_likes", likeCount);

        // update cache
        DatabaseManager.applyJson(json, id, "data_id");
    }
}
