/*
 * Supplies a ChatMessageSender to the dependency graph. Each get() resolves a SendMessageParser
 * and a RequestFactory from their providers and passes them to ChatApiModule.provideMessageSender,
 * refusing a null result.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.RequestFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatMessageSenderFactory implements Factory<ChatMessageSender> {
  private ChatApiModule module;

  private Provider<ChatMessageSender.SendMessageParser> parserProvider;

  private Provider<RequestFactory> apiClientProvider;

  public ChatMessageSenderFactory(
      ChatApiModule module,
      Provider<ChatMessageSender.SendMessageParser> parserProvider,
      Provider<RequestFactory> apiClientProvider) {
    this.module = module;
    this.parserProvider = parserProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public ChatMessageSender get() {
    return getFromProviders(module, parserProvider, apiClientProvider);
  }

  public static ChatMessageSender getFromProviders(
      ChatApiModule module,
      Provider<ChatMessageSender.SendMessageParser> parserProvider,
      Provider<RequestFactory> apiClientProvider) {
    // The parser provider is resolved before the request-factory provider, following Java's
    // left-to-right argument order.
    return provideMessageSender(module, parserProvider.get(), apiClientProvider.get());
  }

  public static ChatMessageSender provideMessageSender(
      ChatApiModule instance, ChatMessageSender.SendMessageParser parser, RequestFactory apiClient) {
    // A null from the module raises NullPointerException with this message instead of passing null
    // on to the sender's users.
    return Preconditions.checkNotNull(
        instance.provideMessageSender(parser, apiClient), "Cannot return null from a non-@Nullable @Provides method");
  }

}
