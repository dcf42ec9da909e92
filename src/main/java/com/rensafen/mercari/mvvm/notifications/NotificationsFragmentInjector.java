/*
 * Assigns the view model to the fragment's package-visible field, as the @Inject field requires.
 */
package com.rensafen.mercari.mvvm.notifications;

public final class NotificationsFragmentInjector {
  public static void injectViewModel(NotificationsFragment target, NotificationsViewModel viewModel) {
    target.viewModel = viewModel;
  }
}
