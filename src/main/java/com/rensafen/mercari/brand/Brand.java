/*
 * Represents either a brand row or a header for one brand initial in the brand list, and can be
 * passed between components as a Parcelable.
 */
package com.rensafen.mercari.brand;

import android.os.Parcel;
import android.os.Parcelable;

public class Brand implements Parcelable {
	public int id;
	public String name;
	public String sub_name;
	public Boolean isSection;
	public Boolean isNotBrand;
	public int section;

	public Brand(){
	}


	/**
	 * Reads fields in the same order writeToParcel writes them: id, name, sub_name, section, then
	 * the two Booleans. Changing one order without the other corrupts the values.
	 */
	protected Brand(Parcel in) {
		id = in.readInt();
		name = in.readString();
		sub_name = in.readString();
		section = in.readInt();
		// The Booleans go through writeValue and readValue, so a null value survives the round
		// trip.
		isSection = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isNotBrand = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(sub_name);
		dest.writeInt(section);
		dest.writeValue(isSection);
		dest.writeValue(isNotBrand);
	}

	public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
		@Override
		public Brand createFromParcel(Parcel parcel) {
			return new Brand(parcel);
		}

		@Override
		public Brand[] newArray(int size) {
			return new Brand[size];
		}
	};
}
