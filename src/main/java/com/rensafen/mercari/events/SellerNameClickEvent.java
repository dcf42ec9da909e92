package com.rensafen.mercari.events;

/**
 * A tap on a seller's name in a seller carousel; text is the seller's id.
 */
public class SellerNameClickEvent extends TextEvent {

    public SellerNameClickEvent(String sellerId) {
        super(sellerId);
    }
}
