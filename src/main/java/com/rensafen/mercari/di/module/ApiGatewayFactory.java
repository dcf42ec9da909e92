/*
 * Hands out an AdjustApi made by ServiceModule.provideFeedApi from a PassThroughCall and a
 * RequestFactory. get() calls resolveFromProviders, which pulls one value from each provider and
 * passes them to provideApiGateway. provideApiGateway calls the module and refuses null. create
 * builds the factory the same way the constructor does.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.AdjustApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiGatewayFactory implements Factory<AdjustApi> {
  private final ServiceModule module;

  private final Provider<PassThroughCall> apiProvider;

  private final Provider<RequestFactory> clientProvider;

  @Override
  public AdjustApi get() {
    // The providers are queried afresh on every call; this class holds no cached result.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public ApiGatewayFactory(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  public static AdjustApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // apiProvider.get() runs before clientProvider.get() because Java evaluates arguments left
      // to right.
      return provideApiGateway(module, apiProvider.get(), clientProvider.get());
  }

  /**
   * Returns a new factory on each call; no instance is reused.
   */
  public static ApiGatewayFactory create(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      return new ApiGatewayFactory(module, apiProvider, clientProvider);
  }

  public static AdjustApi provideApiGateway(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // If the module returns null, this throws NullPointerException with the given message.
      return Preconditions.checkNotNull(
      module.provideFeedApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
