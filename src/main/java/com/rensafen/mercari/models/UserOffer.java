/*
 * Carries a price offer on an item: the offered, suggested and item amounts, the offer ID, and
 * whether the current user is the buyer. It can be passed as a Parcelable or a Serializable. The
 * factory methods fill only some fields and leave the rest at 0, null or false. hasOffer treats a
 * non-blank offer ID as an existing offer.
 */
package com.rensafen.mercari.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensafen.mercari.util.Strings;

import java.io.Serializable;

public class UserOffer implements Parcelable,Serializable {
    /**
     * Set explicitly so Java serialization does not compute a version from the class shape.
     */
    private static final long serialVersionUID = -1829619988704485598L;
    //suggested amount for offer
    public int suggestedAmount;
    //offer amount
    public int offerAmount;
    //original product amount
    public int productAmount;
    //offer id
    public String offerId;
    //whether the user is a buyer
    public boolean buyer;

    public UserOffer() {
    }

    /**
     * The parameter order puts offerAmount before suggestedAmount.
     */
    public UserOffer(int offerAmount, int suggestedAmount, int productAmount, String offerId, boolean buyer) {
        this.offerAmount = offerAmount;
        this.suggestedAmount = suggestedAmount;
        this.productAmount = productAmount;
        this.offerId = offerId;
        this.buyer = buyer;
    }

    /**
     * Copies all five fields; a null argument throws NullPointerException.
     */
    public UserOffer(UserOffer userOffer) {
        this.offerAmount = userOffer.offerAmount;
        this.suggestedAmount = userOffer.suggestedAmount;
        this.productAmount = userOffer.productAmount;
        this.offerId = userOffer.offerId;
        this.buyer = userOffer.buyer;

    }

    /**
     * Sets only the item amount and the suggestion; offerId stays null and offerAmount stays 0.
     */
    public static UserOffer createValueOfferWithSuggestion(int amount, int suggestion) {
        UserOffer userOffer = new UserOffer();
        userOffer.productAmount = amount;
        userOffer.suggestedAmount = suggestion;
        return userOffer;
    }

    public static UserOffer createIdOffer(String offerId) {
        UserOffer userOffer = new UserOffer();
        userOffer.offerId = offerId;
        return userOffer;
    }

    public static UserOffer createOffer(int offer, String offerId) {
        UserOffer userOffer = new UserOffer();
        userOffer.offerId = offerId;
        userOffer.offerAmount = offer;
        return userOffer;
    }

    /**
     * Reads in the order writeToParcel writes: offerAmount, suggestedAmount, productAmount,
     * offerId, then buyer as a byte where any non-zero value means true.
     */
    public UserOffer(Parcel in) {
        offerAmount = in.readInt();
        suggestedAmount = in.readInt();
        productAmount = in.readInt();
        offerId = in.readString();
        buyer = in.readByte() != 0;
    }

    public boolean hasOffer() {
        return Strings.isNotBlank(offerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offerAmount);
        dest.writeInt(suggestedAmount);
        dest.writeInt(productAmount);
        dest.writeString(offerId);
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (buyer ? 1 : 0));
    }

    public static final Parcelable.Creator<UserOffer> CREATOR = new Parcelable.Creator<UserOffer>() {
        @Override
        public UserOffer createFromParcel(Parcel in) {
            return new UserOffer(in);
        }

        @Override
        public UserOffer[] newArray(int size) {
            return new UserOffer[size];
        }
    };
}
