/*
 * Static setters, each writing one dependency into a field of a HomeActivity, with no checks and
 * no required order between calls.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.chat.UnreadStatusProvider;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.feedback.FeedbackSubmitter;

public final class HomeActivityInjector {

  public static void injectAuth(HomeActivity activity, Auth auth) {
    activity.auth =
        auth;
  }

  public static void injectUnreadCountStore(HomeActivity activity, UnreadStatusProvider unreadCountStore) {
    activity.unreadCountStore =
        unreadCountStore;
  }

  /**
   * The FeedbackSubmitter is kept in the field choiceService.
   */
  public static void injectChoiceService(HomeActivity activity, FeedbackSubmitter choiceService) {
    activity.choiceService =
        choiceService;
  }

  /**
   * Takes the lifecycle ViewModelProvider.Factory by its fully qualified name, so no import is
   * needed for it.
   */
  public static void injectViewModelFactory(
      HomeActivity activity,
      android.arch.lifecycle.ViewModelProvider.Factory viewModelFactory) {
    activity.viewModelFactory =
        viewModelFactory;
  }

  /**
   * The ExperimentApi is stored in startupController.
   */
  public static void injectRepository(HomeActivity activity, ExperimentApi experimentApi) {
    activity.startupController =
        experimentApi;
  }
}
