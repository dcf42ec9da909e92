/*
 * Supplies the ChatScreenFactory that creates chat screens for an item and guest. Each get()
 * resolves five dependencies from their providers and hands them to
 * ChatApiModule.provideChatScreenFactory: the ChatApi repository, the chat push receiver, and the
 * offer, transaction and item APIs. The result is null-checked before it is returned.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.OfferApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatScreenFactoryModuleFactory implements Factory<ChatScreenFactory> {
  private ChatApiModule module;

  private Provider<ChatApi> repositoryProvider;

  private Provider<ChatPushReceiver> pushReceiverProvider;

  private Provider<OfferApi> offerApiProvider;

  private Provider<TransactionApi> transactionApiProvider;

  private Provider<ItemApi> itemApiProvider;

  /**
   * The providers are only stored here. None is resolved until get() is called, so building this
   * factory creates none of its dependencies.
   */
  public ChatScreenFactoryModuleFactory(
      ChatApiModule module,
      Provider<ChatApi> repositoryProvider,
      Provider<ChatPushReceiver> pushReceiverProvider,
      Provider<OfferApi> offerApiProvider,
      Provider<TransactionApi> transactionApiProvider,
      Provider<ItemApi> itemApiProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.pushReceiverProvider = pushReceiverProvider;
    this.offerApiProvider = offerApiProvider;
    this.transactionApiProvider = transactionApiProvider;
    this.itemApiProvider = itemApiProvider;
  }

  @Override
  public ChatScreenFactory get() {
    return getFromProviders(
        module,
        repositoryProvider,
        pushReceiverProvider,
        offerApiProvider,
        transactionApiProvider,
        itemApiProvider);
  }

  public static ChatScreenFactory getFromProviders(
      ChatApiModule module,
      Provider<ChatApi> repositoryProvider,
      Provider<ChatPushReceiver> pushReceiverProvider,
      Provider<OfferApi> offerApiProvider,
      Provider<TransactionApi> transactionApiProvider,
      Provider<ItemApi> itemApiProvider) {
    // Arguments are evaluated left to right, so the providers are queried in the listed order on
    // every call. A provider that throws stops the call before later providers are queried and
    // before the module runs.
    return provideChatScreenFactory(
        module,
        repositoryProvider.get(),
        pushReceiverProvider.get(),
        offerApiProvider.get(),
        transactionApiProvider.get(),
        itemApiProvider.get());
  }

  public static ChatScreenFactory provideChatScreenFactory(
      ChatApiModule instance,
      ChatApi repository,
      ChatPushReceiver pushReceiver,
      OfferApi offerApi,
      TransactionApi transactionApi,
      ItemApi itemApi) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideChatScreenFactory(repository, pushReceiver, offerApi, transactionApi, itemApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
