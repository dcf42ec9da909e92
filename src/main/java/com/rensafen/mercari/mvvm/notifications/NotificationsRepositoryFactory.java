/*
 * Supplies a NotificationsRepository to the dependency graph. get reads the API client and the
 * preference store from their providers and passes them to NotificationsModule, which builds the
 * repository; a null result is rejected rather than injected.
 */
package com.rensafen.mercari.mvvm.notifications;

import com.rensafen.mercari.draft.PreferenceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationsRepositoryFactory implements Factory<NotificationsRepository> {
  private NotificationsModule module;
  private Provider<NotificationsApi> apiProvider;
  private Provider<PreferenceStore> storeProvider;

  public NotificationsRepositoryFactory(NotificationsModule module, Provider<NotificationsApi> apiProvider, Provider<PreferenceStore> storeProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public NotificationsRepository get() {  
    return provideInstance(module, apiProvider, storeProvider);
  }

  public static NotificationsRepository provideInstance(NotificationsModule module, Provider<NotificationsApi> apiProvider, Provider<PreferenceStore> storeProvider) {
    // Both providers are read on every call and nothing is kept, so each get yields whatever
    // repository the module builds for those inputs.
    return proxyProvideNotificationsRepository(module, apiProvider.get(), storeProvider.get());
  }

  /**
   * Use this static path when the API and store are already resolved; a null from the module
   * throws NullPointerException with the message below.
   */
  public static NotificationsRepository proxyProvideNotificationsRepository(NotificationsModule module, NotificationsApi api, PreferenceStore store) {
    return Preconditions.checkNotNull(
        module.provideNotificationsRepository(api, store), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
