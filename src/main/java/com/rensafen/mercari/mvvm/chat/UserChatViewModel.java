/*
 * Holds the chat screen's state. It owns the integer event stream that the fragment shows as
 * snackbars. It also owns a subscription container that is released when the model is cleared.
 * Data-binding property callbacks go into a registry that is created only when the first one is
 * added.
 */
package com.rensafen.mercari.mvvm.chat;

import android.arch.lifecycle.ViewModel;
import android.databinding.Observable;
import android.databinding.PropertyChangeRegistry;

import com.rensafen.mercari.mvvm.helpers.IntLiveEvent;

public class UserChatViewModel extends ViewModel implements Observable {

    /**
     * Unsubscribed in onCleared, which the lifecycle library calls when the owning activity is
     * finished rather than on a configuration change.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private IntLiveEvent state = new IntLiveEvent();

    transient private PropertyChangeRegistry callbacks;

    @Override
    protected void onCleared() {
        subscriptions.unsubscribe();
        super.onCleared();
    }

    public IntLiveEvent getState() {
        return state;
    }

    @Override
    public void addOnPropertyChangedCallback(final Observable.OnPropertyChangedCallback callback) {
        // Only the lazy creation of the registry is inside the lock; the add itself runs after the
        // lock is released.
        synchronized (this) {
            if (callbacks == null) {
                callbacks = new PropertyChangeRegistry();
            }
        }
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(final Observable.OnPropertyChangedCallback callback) {
        synchronized (this) {
            // A null registry means no callback was ever added, so there is nothing to remove.
            if (callbacks == null) {
                return;
            }
        }
        callbacks.remove(callback);
    }
}
