/*
 * Supplies a TopicListApi to the dependency graph. On each request it pulls an OkHttpClient and a
 * RequestFactory from their providers, hands both to ChatConnectionModule, and rejects a null
 * result.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.RequestFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatConnectionFactory implements Factory<TopicListApi> {
  private ChatConnectionModule module;

  private Provider<okhttp3.OkHttpClient> clientProvider;

  private Provider<RequestFactory> apiClientProvider;

  public ChatConnectionFactory(
      ChatConnectionModule module,
      Provider<okhttp3.OkHttpClient> clientProvider,
      Provider<RequestFactory> apiClientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public TopicListApi get() {
    // Resolves both providers anew on every call, client first and then request factory. With
    // ChatConnectionModule as shown, each call builds a separate TopicListApi.
    return getFromProviders(module, clientProvider, apiClientProvider);
  }

  public static TopicListApi getFromProviders(
      ChatConnectionModule module,
      Provider<okhttp3.OkHttpClient> clientProvider,
      Provider<RequestFactory> apiClientProvider) {
    return provideChatConnection(module, clientProvider.get(), apiClientProvider.get());
  }

  public static TopicListApi provideChatConnection(
      ChatConnectionModule instance, okhttp3.OkHttpClient client, RequestFactory apiClient) {
    // Throws NullPointerException with this message if the module returns null. The module shown
    // always returns a new instance.
    return Preconditions.checkNotNull(
        instance.provideChatConnection(client, apiClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
