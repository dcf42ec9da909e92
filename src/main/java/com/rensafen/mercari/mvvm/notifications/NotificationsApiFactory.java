/*
 * Supplies a NotificationsApi to the dependency graph. get reads the call configuration and the
 * request factory from their providers and hands both to NotificationsModule, which builds the
 * client; a null result is rejected rather than injected.
 */
package com.rensafen.mercari.mvvm.notifications;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationsApiFactory implements Factory<NotificationsApi> {
  private NotificationsModule module;
  private Provider<ApiCall.PassThroughCall> configProvider;
  private Provider<RequestFactory> clientProvider;

  public NotificationsApiFactory(NotificationsModule module, Provider<ApiCall.PassThroughCall> configProvider, Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public NotificationsApi get() {  
    return provideInstance(module, configProvider, clientProvider);
  }

  public static NotificationsApi provideInstance(NotificationsModule module, Provider<ApiCall.PassThroughCall> configProvider, Provider<RequestFactory> clientProvider) {
    // Both providers are read again on every call, so sharing of the config or client depends on
    // their scoping, not on this factory.
    return proxyProvideNotificationsApi(module, configProvider.get(), clientProvider.get());
  }

  /**
   * Use this static path when the arguments are already resolved; a null from the module throws
   * NullPointerException with the message below.
   */
  public static NotificationsApi proxyProvideNotificationsApi(NotificationsModule module, ApiCall.PassThroughCall config, RequestFactory client) {
    return Preconditions.checkNotNull(
        module.provideNotificationsApi(config, client), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
