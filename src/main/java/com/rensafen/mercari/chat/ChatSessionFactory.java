package com.rensafen.mercari.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a TopicListPresenter on each get() from a TopicListApi and an UnreadStatusProvider.
 */
public final class ChatSessionFactory implements Factory<TopicListPresenter> {
  private ChatConnectionModule module;

  private Provider<TopicListApi> connectionProvider;

  private Provider<UnreadStatusProvider> requestProvider;

  public ChatSessionFactory(
      ChatConnectionModule module,
      Provider<TopicListApi> connectionProvider,
      Provider<UnreadStatusProvider> requestProvider) {
    this.module = module;
    this.connectionProvider = connectionProvider;
    this.requestProvider = requestProvider;
  }

  @Override
  public TopicListPresenter get() {
    return getFromProviders(module, connectionProvider, requestProvider);
  }

  public static TopicListPresenter provideChatSession(
      ChatConnectionModule instance, Object connection, UnreadStatusProvider unreadSource) {
    // The connection is typed as Object, and the cast throws ClassCastException for anything that
    // is not a TopicListApi. getFromProviders always passes one.
    return Preconditions.checkNotNull(
        instance.provideChatSession((TopicListApi) connection, unreadSource),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TopicListPresenter getFromProviders(
      ChatConnectionModule module,
      Provider<TopicListApi> connectionProvider,
      Provider<UnreadStatusProvider> requestProvider) {
    // The connection provider is resolved before the unread-status provider.
    return provideChatSession(module, connectionProvider.get(), requestProvider.get());
  }

}
