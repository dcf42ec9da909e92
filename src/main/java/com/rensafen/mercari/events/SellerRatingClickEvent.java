package com.rensafen.mercari.events;

/**
 * A tap on a seller's rating in a seller carousel; text is the seller's id.
 */
public class SellerRatingClickEvent extends TextEvent {

    public SellerRatingClickEvent(String sellerId) {
        super(sellerId);
    }
}
