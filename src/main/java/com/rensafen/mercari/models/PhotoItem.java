/*
 * Holds a photo's id, path and position and moves them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: int, string,
 * int. Identity rests on photoId alone, so two items with the same id but different paths or
 * positions are equal.
 */
package com.rensafen.mercari.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 写真モデル.
 *
 */

public class PhotoItem implements Parcelable {

    int photoId;
    String photoPath;
    int position;

    public PhotoItem() {
    }

    @SuppressWarnings("unused")
    public PhotoItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes; changing one without the other shifts
        // every field.
        this.photoId = in.readInt();
        this.photoPath = in.readString();
        this.position = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PhotoItem photoItem = (PhotoItem) o;
        // Path and position are ignored, so only photoId decides equality.
        return (photoId == photoItem.photoId);
    }

    @Override
    public int hashCode() {
        // Returns photoId itself, consistent with equals.
        return photoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.photoId);
        dest.writeString(this.photoPath);
        dest.writeInt(this.position);
    }

    /**
     * Android looks up this static CREATOR to rebuild items and arrays; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PhotoItem> CREATOR
            = new Parcelable.Creator<PhotoItem>() {
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
