/*
 * Maps offer status strings to constants. map returns the constant whose text equals the input and
 * falls back to UNKNOWN for anything else, including null. toString gives back that same text,
 * which is empty for UNKNOWN.
 */
package com.rensafen.mercari.chat;

public enum OfferStatus {
    OFFER_PENDING("OFFER_PENDING"),
    OFFER_DECLINED("OFFER_DECLINED"),
    OFFER_ACCEPTED("OFFER_ACCEPTED"),
    OFFER_EXPIRED("OFFER_EXPIRED"),
    OFFER_PAID("OFFER_PAID"),
    OFFER_ADMIN_DECLINED("OFFER_ADMIN_DECLINED"),
    OFFER_TRANSACTION_ERROR("OFFER_TRANSACTION_ERROR"),
    UNKNOWN("");

    private final String text;

    OfferStatus(String text) {
        this.text = text;
    }

    public static OfferStatus map(String offerStatus) {
        for(OfferStatus value : values()) {
            if(value.text.equals(offerStatus)) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * Pending, accepted and paid offers count as active; declined, expired, admin-declined,
     * transaction-error and unknown offers do not.
     */
    public boolean isActive() {
        return this == OFFER_PENDING || this == OFFER_ACCEPTED || this == OFFER_PAID;
    }

    public boolean isPending() {
        return this == OFFER_PENDING;
    }

    public boolean isAccepted() {
    	return this == OFFER_ACCEPTED;
    }
    
    public boolean isComplete() {
    	return this == OFFER_PAID;
    }
    
    public boolean isSet() {
    	return this != UNKNOWN;
    }
    
    @Override
    public String toString() {
        return text;
    }
}
