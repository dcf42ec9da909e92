/*
 * Provides a NotificationRepository built by ServiceModule.provideNotificationApi from a
 * PassThroughCall, a RequestFactory and a PreferenceStore. get() passes all three providers to
 * resolveFromProviders, which resolves them in that order. provideNotificationsViewModel then
 * makes the module call and rejects null. It is the one factory here that combines the request
 * inputs with the preference store.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationsViewModelFactory implements
    Factory<NotificationRepository> {
  /**
   * All four fields are set only in the constructor and read on every get().
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  /**
   * Extra input beyond the request pair; it is resolved last.
   */
  private Provider<PreferenceStore> optionsProvider;

  public NotificationsViewModelFactory(ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider,
      Provider<PreferenceStore> optionsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
    this.optionsProvider = optionsProvider;
  }

  @Override
  public NotificationRepository get() {
    // Nothing is cached, so each call repeats all three provider lookups and the module call.
    return resolveFromProviders(module, apiProvider, clientProvider, optionsProvider);
  }

  public static NotificationRepository resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider,
      Provider<PreferenceStore> optionsProvider) {
      // Arguments evaluate left to right, so the order is api, then client, then options.
      return provideNotificationsViewModel(module, apiProvider.get(), clientProvider.get(), optionsProvider.get());
  }

  public static NotificationRepository provideNotificationsViewModel(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client,
      PreferenceStore options) {
      // A null result from the module becomes a NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideNotificationApi(api, client, options),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
