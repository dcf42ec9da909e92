/*
 * Builds a ChatPresenter for a given card and user, handing it the five collaborators this factory
 * received at construction. Every presenter the factory creates shares those same instances.
 */
package com.rensafen.mercari.chat;

import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.OfferApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;

class ChatFactory implements ChatScreenFactory {

    private ChatApi offerApi;
    private ChatPushReceiver repository;
    private final OfferApi chatApi;
    private final TransactionApi userApi;
    private final ItemApi cardApi;

    /**
     * The arguments are stored as given, with no null checks.
     */
    ChatFactory(
            ChatApi offerApi,
            ChatPushReceiver repository,
            OfferApi chatApi,
            TransactionApi userApi,
            ItemApi cardApi) {
        this.offerApi = offerApi;
        this.repository = repository;
        this.chatApi = chatApi;
        this.userApi = userApi;
        this.cardApi = cardApi;
    }

    @Override
    public ChatScreen create(String cardId, String userId) {
        // Each call returns a new presenter; only cardId and userId vary between calls.
        return new ChatPresenter(
                cardId,
                userId,
                this.offerApi,
                this.repository,
                this.chatApi,
                this.userApi,
                this.cardApi);
    }

}
