/*
 * Assigns FollowerFragment's package-private view model, error handler and Auth fields from
 * outside the class; injectApi sets apiErrorHandler.
 */
package com.rensafen.mercari.mvvm.follow.follower;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;

public final class FollowerFragmentInjector {
  public static void injectViewModel(FollowerFragment instance, FollowerViewModel viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectApi(FollowerFragment instance, ErrorHandler apiErrorHandler) {
    instance.apiErrorHandler = apiErrorHandler;
  }

  public static void injectAuth(FollowerFragment instance, Auth auth) {
    instance.auth = auth;
  }
}
