/*
 * Supplies a UserApi built by ServiceModule.provideDiscoveryApi from a PassThroughCall and a
 * RequestFactory. get() calls resolveFromProviders, which resolves one value from each provider.
 * provideScreenState then makes the module call and refuses a null result.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.mvvm.profile.UserApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScreenStateFactory implements Factory<UserApi> {
  /**
   * Assigned only in the constructor and read on every get().
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public ScreenStateFactory(ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public UserApi get() {
    // No caching: each call repeats both provider lookups and the module call.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static UserApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // apiProvider is resolved before clientProvider because arguments are evaluated left to
      // right.
      return provideScreenState(module, apiProvider.get(), clientProvider.get());
  }

  public static UserApi provideScreenState(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // A null from the module throws NullPointerException with this message rather than being
      // returned.
      return Preconditions.checkNotNull(
      module.provideDiscoveryApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
