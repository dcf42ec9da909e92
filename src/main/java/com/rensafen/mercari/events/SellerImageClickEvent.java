package com.rensafen.mercari.events;

/**
 * A tap on a seller's profile photo in a seller carousel; text is the seller's id.
 */
public class SellerImageClickEvent extends TextEvent {

    public SellerImageClickEvent(String sellerId) {
        super(sellerId);
    }
}
