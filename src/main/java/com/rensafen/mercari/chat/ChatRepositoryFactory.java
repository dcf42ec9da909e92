/*
 * Supplies the chat repository, typed as ChatApi. Each get() takes a MessageApi and a
 * ChatMessageSender from their providers and has ChatApiModule.provideChatRepository combine them,
 * failing on a null result.
 */
package com.rensafen.mercari.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatRepositoryFactory implements Factory<ChatApi> {
  private ChatApiModule module;

  private Provider<MessageApi> storeProvider;

  private Provider<ChatMessageSender> senderProvider;

  public ChatRepositoryFactory(
      ChatApiModule module,
      Provider<MessageApi> storeProvider,
      Provider<ChatMessageSender> senderProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
    this.senderProvider = senderProvider;
  }

  @Override
  public ChatApi get() {
    return getFromProviders(module, storeProvider, senderProvider);
  }

  public static ChatApi getFromProviders(
      ChatApiModule module,
      Provider<MessageApi> storeProvider,
      Provider<ChatMessageSender> senderProvider) {
    // Both providers are queried on every call, store first and then sender; no instance is cached
    // here.
    return provideChatRepository(module, storeProvider.get(), senderProvider.get());
  }

  public static ChatApi provideChatRepository(
      ChatApiModule instance, MessageApi store, ChatMessageSender sender) {
    // A null repository from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideChatRepository(store, sender),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
