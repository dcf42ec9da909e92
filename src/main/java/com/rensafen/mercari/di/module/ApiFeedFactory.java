/*
 * Builds a ReAuthApi by calling ServiceModule.provideTimelineApi with a PassThroughCall and a
 * RequestFactory taken from the injected providers. get() delegates to resolveFromProviders, which
 * resolves the providers and calls provideApiFeed. provideApiFeed makes the module call and fails
 * on null. Callers that already hold both values can call provideApiFeed directly and skip the
 * providers.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.ReAuthApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiFeedFactory implements Factory<ReAuthApi> {
  private final ServiceModule module;

  private final Provider<PassThroughCall> apiProvider;

  private final Provider<RequestFactory> clientProvider;

  @Override
  public ReAuthApi get() {
    // Each call re-resolves the providers, so any sharing of instances depends on how those
    // providers are scoped.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public ApiFeedFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  public static ReAuthApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // The providers are resolved in argument order: apiProvider first, then clientProvider.
      return provideApiFeed(module, apiProvider.get(), clientProvider.get());
  }

  /**
   * Static alternative to the constructor with the same three inputs.
   */
  public static ApiFeedFactory create(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return new ApiFeedFactory(module, apiProvider, clientProvider);
  }

  public static ReAuthApi provideApiFeed(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // Converts a null module result into a NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideTimelineApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
