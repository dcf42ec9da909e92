/*
 * Supplies a FeedbackApi built by ServiceModule.provideFollowApi from a PassThroughCall and a
 * RequestFactory. get() passes the stored providers to resolveFromProviders, which resolves them
 * in order and calls provideListing. provideListing makes the module call and rejects null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feedback.FeedbackApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ListingFactory implements Factory<FeedbackApi> {
  /**
   * Assigned only in the constructor; read on every call to get().
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public ListingFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public FeedbackApi get() {
    // Because nothing is cached, each call makes a fresh module call with freshly resolved inputs.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static FeedbackApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return provideListing(module, apiProvider.get(), clientProvider.get());
  }

  public static FeedbackApi provideListing(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // Raises NullPointerException with this message if the module returns null.
      return Preconditions.checkNotNull(
      module.provideFollowApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
