/*
 * Carries a chat screen's item id, user id, two flags and a source string between components as a
 * Parcelable; only the two ids have getters. writeToParcel and the Parcel constructor use the same
 * field order, so any new field must go into both at the same position.
 */
package com.rensafen.mercari.mvvm.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class UserChatMetaData implements Parcelable {

    /**
     * manual parcelable
     */
    public static final Parcelable.Creator<UserChatMetaData> CREATOR = new Parcelable.Creator<UserChatMetaData>() {
        @Override
        public UserChatMetaData createFromParcel(Parcel in) {
            return new UserChatMetaData(in);
        }

        @Override
        public UserChatMetaData[] newArray(int size) {
            return new UserChatMetaData[size];
        }
    };
    private String itemId, userId;
    private boolean isExternalSource;
    private boolean isReadOnly;
    private String source;

    public String getItemId() {
        return itemId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean takes one byte,
     * and any non-zero byte reads back as true.
     */
    protected UserChatMetaData(Parcel in) {
        itemId = in.readString();
        userId = in.readString();
        isExternalSource = in.readByte() != 0;
        isReadOnly = in.readByte() != 0;
        source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(userId);
        // Example: isExternalSource true is written as byte 1, which the constructor turns back
        // into true because 1 != 0.
        dest.writeByte((byte) (isExternalSource ? 1 : 0));
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeString(source);
    }
}
