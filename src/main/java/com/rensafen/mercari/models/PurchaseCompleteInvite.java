/*
 * Carries the title, message and button text of an invite shown after a purchase. The three values
 * are read from the query parameters of a URI string, and the object is passed between Android
 * components as a Parcelable.
 */
package com.rensafen.mercari.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseCompleteInvite implements Parcelable {
    private String title;
    private String message;
    private String button;

    public PurchaseCompleteInvite() { }

    private PurchaseCompleteInvite(String title, String message, String button) {
        this.title = title;
        this.message = message;
        this.button = button;
    }

    /**
     * A null string gives an instance with all three fields null. A parameter missing from the URI
     * leaves that one field null.
     */
    public static PurchaseCompleteInvite newInstance(String uri) {
        if (uri == null) {
            return new PurchaseCompleteInvite();
        } else {
            final Uri parse = Uri.parse(uri);
            final String title = parse.getQueryParameter("title");
            final String message = parse.getQueryParameter("message");
            final String button = parse.getQueryParameter("button");
            return new PurchaseCompleteInvite(title, message, button);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButton() {
        return button;
    }

    /**
     * Needs all three texts; an empty string still counts as present.
     */
    public boolean hasMessage() {
        return title != null && message != null && button != null;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the same order that the Parcel constructor reads them back.
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeString(button);
    }

    protected PurchaseCompleteInvite(Parcel in) {
        title = in.readString();
        message = in.readString();
        button = in.readString();
    }

    public static final Creator<PurchaseCompleteInvite> CREATOR = new Creator<PurchaseCompleteInvite>() {
        @Override
        public PurchaseCompleteInvite createFromParcel(Parcel in) {
            return new PurchaseCompleteInvite(in);
        }

        @Override
        public PurchaseCompleteInvite[] newArray(int size) {
            return new PurchaseCompleteInvite[size];
        }
    };
}
