/*
 * Builds NotificationSettingViewModel instances for dependency injection. get and createViewModel
 * return a new view model whose repository comes from the provider and is set through
 * NotificationSettingViewModelInjector. newEmptyInstance leaves the repository unset.
 */
package com.rensafen.mercari.feature.settings.notification;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationSettingViewModelFactory implements Factory {
  private Provider<SettingNotificationRepository> viewModelProvider;

  public NotificationSettingViewModelFactory(
      Provider<SettingNotificationRepository> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public Object get() {
    return this.createViewModel();
  }

  public NotificationSettingViewModel createViewModel() {
    // Each call makes a new view model and asks the provider for a repository again.
    return newInstance(this.viewModelProvider);
  }

  public static NotificationSettingViewModel newInstance(
      Provider<SettingNotificationRepository> viewModelProvider) {
    NotificationSettingViewModel instance = new NotificationSettingViewModel();
    NotificationSettingViewModelInjector.injectRepository(instance, viewModelProvider.get());
    return instance;
  }

  public static NotificationSettingViewModel newEmptyInstance() {
    return new NotificationSettingViewModel();
  }
}
