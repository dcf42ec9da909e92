/*
 * Static setters that each place one dependency directly into a field of the given HomeFragment;
 * the calls are independent of each other and may come in any order.
 */
package com.rensafen.mercari.feature.homescreen;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.mvvm.config.ConfigPresenter;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;

/**
 * Writes straight into HomeFragment's package-visible fields, so it has to stay in HomeFragment's
 * package.
 */
public final class HomeFragmentInjector {
    /**
     * Every setter overwrites its field without checks, so a later call replaces an earlier value
     * and null is stored as given.
     */
    public static void setBadgeCounter(HomeFragment fragment, NotificationBadgeViewModel counter) {
        fragment.badgeCounter = counter;
    }

    public static void setViewModelFactory(HomeFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }

    public static void setFeedLoader(HomeFragment fragment, ConfigPresenter loader) {
        fragment.feedLoader = loader;
    }

    public static void setErrorHandler(HomeFragment fragment, ErrorHandler errorHandler) {
        fragment.errorHandler = errorHandler;
    }

    public static void setPreferences(HomeFragment fragment, PreferenceStore store) {
        fragment.preferences = store;
    }

    public static void setAuth(HomeFragment fragment, Auth auth) {
        fragment.auth = auth;
    }
}
