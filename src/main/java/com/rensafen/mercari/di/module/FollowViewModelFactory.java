/*
 * Hands out a FollowApi built by ServiceModule.provideFollowingApi from a PassThroughCall and a
 * RequestFactory. get() passes its stored providers to resolveFromProviders, which resolves them
 * and calls provideFollowViewModel. That method makes the module call and rejects null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.mvvm.follow.FollowApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FollowViewModelFactory implements Factory<FollowApi> {
  /**
   * Module used on every get(); set once, in the constructor.
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public FollowViewModelFactory(ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public FollowApi get() {
    // Every call repeats the provider lookups and the module call, since no result is stored.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static FollowApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // apiProvider is resolved first, then clientProvider.
      return provideFollowViewModel(module, apiProvider.get(), clientProvider.get());
  }

  public static FollowApi provideFollowViewModel(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // If the module yields null, this throws NullPointerException with the message below.
      return Preconditions.checkNotNull(
      module.provideFollowingApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
