package com.rensafen.mercari.chat;

import rx.Single;

/**
 * Sends an offer whose price is given either as a number or as text. Both calls emit the resulting
 * MessagesResponse.
 */
public interface ChatApi {

    g_2<MessagesResponse> sendOfferWithPrice(String cardId, String userId, Integer price);

    g_2<MessagesResponse> sendOfferWithPriceText(String cardId, String userId, String price);

}
