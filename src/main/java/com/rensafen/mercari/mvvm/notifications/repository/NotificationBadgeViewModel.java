/*
 * Keeps a badge count equal to the notification count plus the to-do count from
 * NotificationRepository. fetchCount zips the two request results, adds their data.count values in
 * sumCounts and sets count on the main thread. A failed request leaves the last count unchanged,
 * and clear() unsubscribes requests still in flight.
 */
package com.rensafen.mercari.mvvm.notifications.repository;

import android.databinding.ObservableField;

import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.repository.ReplayRepository;
import com.rensafen.mercari.util.JsonUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A badge view model for displaying notification badges.
 */
public class NotificationBadgeViewModel extends ReplayRepository {
    private NotificationRepository repository;
    public ObservableField<Integer> count;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public NotificationBadgeViewModel(NotificationRepository repository) {
        this.repository = repository;
        // The badge shows 0 until the first fetch succeeds.
        this.count = new ObservableField<>(0);
    }

    public void clear() {
        this.subscriptions.clear();
    }

    public void fetchCount() {
        this.subscriptions.add(
            Observable
                .zip(
                    repository.getNotificationCount(),
                    repository.getTodoCount(),
                    this::sumCounts
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setCount, NotificationBadgeViewModel::ignoreError)
        );
    }

    private void setCount(Integer next) {
        this.count.set(next);
    }

    private static void ignoreError(Throwable t) {}

    /**
     * Reads count from each result's data object, with 0 passed as the default; results carrying
     * counts 2 and 5 give 7.
     */
    public int sumCounts(ApiResult result1, ApiResult result2) {
        int count1 = JsonUtils.optIntOrDefault(result1.getJson().optJSONObject("data"), "count", 0);
        int count2 = JsonUtils.optIntOrDefault(result2.getJson().optJSONObject("data"), "count", 0);
        return count1 + count2;
    }
}
