/*
 * Supplies an OfferApi for chat. Each get() resolves an ApiCall.PassThroughCall and a
 * RequestFactory from their providers and passes them to ChatApiModule.provideOfferApi, rejecting
 * a null result.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.OfferApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatUserApiFactory implements Factory<OfferApi> {
  private ChatApiModule module;

  /**
   * Provider of the PassThroughCall that the OfferApi receives as its response parser.
   */
  private Provider<ApiCall.PassThroughCall> responseParserProvider;

  private Provider<RequestFactory> apiClientProvider;

  public ChatUserApiFactory(
      ChatApiModule module,
      Provider<ApiCall.PassThroughCall> responseParserProvider,
      Provider<RequestFactory> apiClientProvider) {
    this.module = module;
    this.responseParserProvider = responseParserProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public OfferApi get() {
    return getFromProviders(module, responseParserProvider, apiClientProvider);
  }

  public static OfferApi getFromProviders(
      ChatApiModule module,
      Provider<ApiCall.PassThroughCall> responseParserProvider,
      Provider<RequestFactory> apiClientProvider) {
    // Providers are resolved on every call, parser first; nothing is cached in this factory.
    return provideChatUserApi(module, responseParserProvider.get(), apiClientProvider.get());
  }

  public static OfferApi provideChatUserApi(
      ChatApiModule instance, ApiCall.PassThroughCall responseParser, RequestFactory apiClient) {
    // Delegates to the module's provideOfferApi. A null result throws NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        instance.provideOfferApi(responseParser, apiClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
