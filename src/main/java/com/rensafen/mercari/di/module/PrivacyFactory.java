/*
 * Produces a PrivacyApi through ServiceModule.providePrivacySettingsApi, using a PassThroughCall
 * and a RequestFactory from providers. get() delegates to resolveFromProviders, which resolves
 * both providers. It then calls providePrivacy, which makes the module call and rejects null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.privacy.PrivacyApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PrivacyFactory implements Factory<PrivacyApi> {
  /**
   * Module that builds the result; set once, in the constructor.
   */
  private ServiceModule module;

  private Provider<PassThroughCall> apiProvider;

  private Provider<RequestFactory> clientProvider;

  public PrivacyFactory(ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public PrivacyApi get() {
    // Each call resolves the providers and calls the module again, so nothing is cached.
    return resolveFromProviders(module, apiProvider, clientProvider);
  }

  public static PrivacyApi resolveFromProviders(
      ServiceModule module,
      Provider<PassThroughCall> apiProvider,
      Provider<RequestFactory> clientProvider) {
      // apiProvider is asked before clientProvider, following left-to-right argument order.
      return providePrivacy(module, apiProvider.get(), clientProvider.get());
  }

  public static PrivacyApi providePrivacy(
      ServiceModule module,
      PassThroughCall api,
      RequestFactory client) {
      // Throws NullPointerException with this message when the module returns null.
      return Preconditions.checkNotNull(
      module.providePrivacySettingsApi(api, client),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
