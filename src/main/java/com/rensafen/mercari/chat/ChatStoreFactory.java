/*
 * Supplies the MessageApi store. Each get() resolves a MessageApi.MessageResponseParser and a
 * RequestFactory from their providers and passes them to ChatApiModule.provideMessageApi,
 * rejecting a null result.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.RequestFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatStoreFactory implements Factory<MessageApi> {
  private ChatApiModule module;

  /**
   * Provider of the response parser handed to the MessageApi.
   */
  private Provider<MessageApi.MessageResponseParser> dependencyProvider;

  private Provider<RequestFactory> apiClientProvider;

  public ChatStoreFactory(
      ChatApiModule module,
      Provider<MessageApi.MessageResponseParser> dependencyProvider,
      Provider<RequestFactory> apiClientProvider) {
    this.module = module;
    this.dependencyProvider = dependencyProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public MessageApi get() {
    return getFromProviders(module, dependencyProvider, apiClientProvider);
  }

  public static MessageApi getFromProviders(
      ChatApiModule module,
      Provider<MessageApi.MessageResponseParser> dependencyProvider,
      Provider<RequestFactory> apiClientProvider) {
    // Both providers are resolved on every call, parser first, so any caching depends on the
    // providers themselves.
    return provideMessageApi(module, dependencyProvider.get(), apiClientProvider.get());
  }

  public static MessageApi provideMessageApi(
      ChatApiModule module,
      MessageApi.MessageResponseParser dependency,
      RequestFactory apiClient) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(
        module.provideMessageApi(dependency, apiClient), "Cannot return null from a non-@Nullable @Provides method");
  }

}
