/*
 * Supplies a NotificationsViewModel by reading a repository from its provider and passing it to
 * NotificationsModule; a null result is rejected rather than injected.
 */
package com.rensafen.mercari.mvvm.notifications;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationsViewModelFactory implements Factory<NotificationsViewModel> {
  private NotificationsModule module;
  private Provider<NotificationsRepository> repositoryProvider;

  public NotificationsViewModelFactory(NotificationsModule module, Provider<NotificationsRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
public NotificationsViewModel get() {  
    return provideInstance(module, repositoryProvider);
  }

  public static NotificationsViewModel provideInstance(NotificationsModule module, Provider<NotificationsRepository> repositoryProvider) {
    // The repository provider is read on every get, so each view model receives whatever
    // repository that provider returns at that moment.
    return proxyProvideNotificationsViewModel(module, repositoryProvider.get());
  }

  /**
   * Use this static path when the repository is already in hand; a null from the module throws
   * NullPointerException with the message below.
   */
  public static NotificationsViewModel proxyProvideNotificationsViewModel(NotificationsModule module, NotificationsRepository repository) {
    return Preconditions.checkNotNull(
        module.provideNotificationsViewModel(repository), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
