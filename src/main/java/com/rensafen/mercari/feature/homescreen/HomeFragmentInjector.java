package com.rensafen.mercari.feature.homescreen;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.mvvm.config.ConfigPresenter;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;

/**
 * Writes straight into HomeFragment's package-visible fields, so it has to stay in HomeFragment's
 * package. Each method sets the field named in its body, whatever the method is called.
 */
public final class HomeFragmentInjector {
    public static void setNotificationHelper(HomeFragment fragment, NotificationBadgeViewModel counter) {
        fragment.badgeCounter = counter;
    }

    public static void setEventTracker(HomeFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }

    public static void setFeedLoader(HomeFragment fragment, ConfigPresenter loader) {
        fragment.feedLoader = loader;
    }

    public static void setApiService(HomeFragment fragment, ErrorHandler errorHandler) {
        fragment.errorHandler = errorHandler;
    }

    public static void setConfigStore(HomeFragment fragment, PreferenceStore store) {
        fragment.preferences = store;
    }

    public static void setAuth(HomeFragment fragment, Auth auth) {
        fragment.auth = auth;
    }
}
