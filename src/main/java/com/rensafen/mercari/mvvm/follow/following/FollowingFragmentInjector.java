/*
 * Static setters that fill FollowingFragment's package-private fields with its view model, API
 * error handler and Auth; auth must be set before onCreate reads it.
 */
package com.rensafen.mercari.mvvm.follow.following;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;

public final class FollowingFragmentInjector {

    public static void injectViewModel(FollowingFragment instance, FollowingViewModel viewModel) {
        instance.viewModel = viewModel;
    }

    public static void injectApiErrorHandler(FollowingFragment instance, ErrorHandler apiErrorHandler) {
        instance.apiErrorHandler = apiErrorHandler;
    }

    public static void injectAuth(FollowingFragment instance, Auth auth) {
        instance.auth = auth;
    }
}
