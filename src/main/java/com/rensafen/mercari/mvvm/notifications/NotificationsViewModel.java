/*
 * Builds the notifications screen list by zipping a to-do list and a notifications list from the
 * repository into one row list, with a count header before each group that has entries.
 * fetchNotifications reads the offline sources and shows the empty view on failure, while
 * fetchNotificationCounts reads the plain sources and ignores failure. Both deliver on the Android
 * main thread, replace the bound items list as a whole and set emptyVisibility from the result.
 * Each fetch adds its subscription to one CompositeSubscription until clear() unsubscribes them.
 */
package com.rensafen.mercari.mvvm.notifications;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableInt;
import android.view.View;

import com.rensafen.mercari.repository.ReplayRepository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

/**
 * A view model maintaing notifications screen.
 */
public class NotificationsViewModel extends ReplayRepository {
    private NotificationsRepository repository;

    public NotificationsViewModel(NotificationsRepository repository) {
        this.repository = repository;
    }

    /**
     * Bound row list; each result replaces its contents through clear then addAll rather than
     * being merged into it.
     */
    public ObservableArrayList<NotificationRow> items = new ObservableArrayList<>();

    /**
     * Starts as GONE so the empty view stays hidden until a first result or error arrives.
     */
    public ObservableInt emptyVisibility = new ObservableInt(View.GONE);

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void fetchNotifications() {
        // zip emits only once both sources have emitted, pairing their first values; an error from
        // either source goes to showError instead.
        this.subscriptions.add(
            Observable
                .zip(repository.getTodoListOffline(),
                    repository.getNotificationsOffline(),
                    this::combineItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems, this::showError)
        );
    }

    private void showItems(ArrayList<NotificationRow> nextList) {
        this.items.clear();
        this.items.addAll(nextList);
        this.emptyVisibility.set(this.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A failure shows the empty view but leaves any rows from an earlier result in place.
     */
    private void showError(Throwable throwable) {
        this.emptyVisibility.set(View.VISIBLE);
    }

    public void fetchNotificationCounts() {
        this.subscriptions.add(
            Observable
                .zip(
                    repository.getTodoList(),
                    repository.getNotifications(),
                    this::combineItems
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyItems, NotificationsViewModel::ignoreError)
        );
    }

    private void applyItems(ArrayList<NotificationRow> loaded) {
        this.items.clear();
        this.items.addAll(loaded);
        this.emptyVisibility.set(this.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Errors are dropped, so the list and empty view keep whatever the last successful result set.
     */
    private static void ignoreError(Throwable throwable) {}

    /**
     * CompositeSubscription.clear unsubscribes the pending fetches but leaves the composite
     * usable, so later fetches can still be added.
     */
    public void clear() {
        this.subscriptions.clear();
    }

    /**
     * Example: 2 actions and 0 notifications give three rows, header(action, 2), action 1, action
     * 2; no notification header is added because its count is 0.
     */
    public ArrayList<NotificationRow> combineItems(List<NotificationItem> actions, List<NotificationItem> notifications) {
        ArrayList<NotificationRow> nextList = new ArrayList<>();
        int actionsCount = actions.size();
        if (actionsCount > 0) {
            nextList.add(NotificationHeader.of(R.plurals.action, actionsCount));
        }
        nextList.addAll(actions);
        int notificationsCount = notifications.size();
        if (notificationsCount > 0) {
            nextList.add(NotificationHeader.of(R.plurals.notification, notificationsCount));
        }
        nextList.addAll(notifications);
        return nextList;
    }
}
