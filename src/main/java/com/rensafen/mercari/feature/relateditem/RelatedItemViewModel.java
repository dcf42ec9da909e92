/*
 * Holds related-item state for RelatedItemView. load fills the shared items list and announces the
 * result through itemsLoaded and hasItems. Like and unlike taps update the item at once, send the
 * request, and revert if it fails. Each state change is emitted on a PublishSubject, so only
 * subscribers present at that moment see it. All requests are kept in one CompositeSubscription,
 * which clear cancels.
 */
package com.rensafen.mercari.feature.relateditem;

import android.databinding.ObservableArrayList;

import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.exception.MercariError;
import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class RelatedItemViewModel {

    RelatedItemRepository repository;

    /**
     * The adapter reads this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    public ObservableArrayList<RelatedItem> items = new ObservableArrayList<>();
    public PublishSubject<Boolean> itemsLoaded = PublishSubject.create();
    public PublishSubject<Integer> changedPosition = PublishSubject.create();
    /**
     * True when the last load returned at least one item; false on an empty result or any load
     * error.
     */
    public PublishSubject<Boolean> hasItems = PublishSubject.create();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void clear() {
        subscriptions.clear();
    }

    public void load(String itemId) {
        subscriptions.add(repository.fetchRelatedItems(itemId)
                .subscribe(this::onItemsLoaded, this::onLoadError));
    }

    private void onItemsLoaded(List<RelatedItem> items) {
        // Clearing then calling addAll keeps the list's identity; itemsLoaded fires before
        // hasItems.
        this.items.clear();
        this.items.addAll(items);
        itemsLoaded.onNext(true);
        hasItems.onNext(!items.isEmpty());
    }

    private void onLoadError(Throwable error) {
        hasItems.onNext(false);
    }

    public void onLikeClick(RelatedItem item, int position) {
        if (item.liked) {
            unlike(item, position);
        } else {
            like(item, position);
        }
    }

    /**
     * The state flips before the request so the row updates at once. numLikes goes up by one here
     * and back down if the server refuses.
     */
    private void like(RelatedItem item, int position) {
        updateLiked(item, true, position);
        subscriptions.add(
                repository.likeItem(item.itemId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onLikeSuccess(item, position, result),
                                error -> onLikeError(item, position, error))
        );
    }

    private void onLikeSuccess(RelatedItem item, int position, ApiResult result) {
        // A response that arrives but reports failure is treated like an error and reverts the
        // like.
        if (!result.isSuccessful()) {
            updateLiked(item, false, position);
        }
    }

    /**
     * On LikeDuplicatedException the liked state is kept. Any other error reverts the like.
     */
    private void onLikeError(RelatedItem item, int position, Throwable error) {
        if (error instanceof MercariError) {
            ApiError[] errors = ((MercariError) error).getErrorDetails();
            // Every error detail is checked; a single LikeDuplicatedException among them is enough
            // to keep the liked state.
            for (ApiError apiError : errors) {
                if ("LikeDuplicatedException".equals(apiError.getCode())) {
                    return;
                }
            }
        }
        updateLiked(item, false, position);
    }

    /**
     * Mirror of like: numLikes drops by one now and is restored if the request fails.
     */
    private void unlike(RelatedItem item, int position) {
        updateLiked(item, false, position);
        subscriptions.add(
                repository.unlikeItem(item.itemId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onUnlikeSuccess(item, position, result),
                                error -> onUnlikeError(item, position, error))
        );
    }

    private void onUnlikeSuccess(RelatedItem item, int position, ApiResult result) {
        if (!result.isSuccessful()) {
            updateLiked(item, true, position);
        }
    }

    /**
     * On LikeNotFoundException the unliked state is kept. Any other error reverts the unlike.
     */
    private void onUnlikeError(RelatedItem item, int position, Throwable error) {
        if (error instanceof MercariError) {
            ApiError[] errors = ((MercariError) error).getErrorDetails();
            for (ApiError apiError : errors) {
                if ("LikeNotFoundException".equals(apiError.getCode())) {
                    return;
                }
            }
        }
        updateLiked(item, true, position);
    }

    /**
     * Example: liked false with numLikes 3 becomes liked true with 4, and a failed request then
     * calls this with false, giving 3 again. The emitted position makes the view refresh only that
     * row.
     */
    public void updateLiked(RelatedItem item, boolean newState, int position) {
        item.liked = newState;
        if (newState)
            item.numLikes++;
        else
            item.numLikes--;
        changedPosition.onNext(position);
    }
}
