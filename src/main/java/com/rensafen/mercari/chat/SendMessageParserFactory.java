/*
 * Supplies the ChatMessageSender.SendMessageParser. Each get() resolves an OkHttpClient from its
 * provider and passes it to the module, rejecting a null result.
 */
package com.rensafen.mercari.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SendMessageParserFactory implements Factory<ChatMessageSender.SendMessageParser> {
  private ChatApiModule module;

  private Provider<okhttp3.OkHttpClient> dependencyProvider;

  public SendMessageParserFactory(
      ChatApiModule module, Provider<okhttp3.OkHttpClient> dependencyProvider) {
    this.module = module;
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public ChatMessageSender.SendMessageParser get() {
    return getFromProvider(module, dependencyProvider);
  }

  public static ChatMessageSender.SendMessageParser getFromProvider(
      ChatApiModule module, Provider<okhttp3.OkHttpClient> dependencyProvider) {
    // The client provider is queried on every call; nothing is cached here.
    return provideSendMessageParser(module, dependencyProvider.get());
  }

  public static ChatMessageSender.SendMessageParser provideSendMessageParser(
      ChatApiModule instance, okhttp3.OkHttpClient dependency) {
    // The parser comes from the module method provideItemResponseParser, which takes the HTTP
    // client. A null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideItemResponseParser(dependency),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
