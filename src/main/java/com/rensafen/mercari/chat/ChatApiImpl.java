/*
 * Implements ChatApi by delegation: fetchMessages goes straight to MessageApi, while
 * sendOfferWithPrice goes through ChatMessageSender.sendMessage.
 */
package com.rensafen.mercari.chat;

import rx.Single;

public class ChatApiImpl implements ChatApi {
    private MessageApi api;
    private ChatMessageSender legacyApi;

    public ChatApiImpl(MessageApi api, ChatMessageSender legacyApi) {
        this.api = api;
        this.legacyApi = legacyApi;
    }

    @Override
    public Single<MessagesResponse> fetchMessages(
            String cardId,
            String userId,
            Integer price) {
        return api.fetchMessages(cardId, userId, price);
    }

    @Override
    public Single<MessagesResponse> sendOfferWithPrice(
            String cardId,
            String userId,
            String price) {
        // The price string is forwarded unchanged as the third argument to sendMessage.
        return legacyApi.sendMessage(cardId, userId, price);
    }
}
