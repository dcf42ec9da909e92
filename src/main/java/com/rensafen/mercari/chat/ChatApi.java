/*
 * Fetches chat messages and sends price offers, each returning an rx Single of MessagesResponse.
 */
package com.rensafen.mercari.chat;

import rx.Single;

public interface ChatApi {

    Single<MessagesResponse> fetchMessages(String cardId, String userId, Integer price);

    Single<MessagesResponse> sendOfferWithPrice(String cardId, String userId, String price);

}
