/*
 * Holds one named listing field: a fixed name, a current value, an optional list of values, a
 * caption and subtitle, and required, multiple and enabled flags. Instances can travel inside
 * Android Parcels. The Parcel constructor and writeToParcel must handle the fields in the same
 * order.
 */
package com.rensafen.mercari.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This model is used to store exhibit item status
 */
public class ExhibitProperty implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls for the platform to fill.
     */
    public static final Parcelable.Creator<ExhibitProperty> CREATOR = new Parcelable.Creator<ExhibitProperty>() {
        @Override
        public ExhibitProperty createFromParcel(Parcel source) {
            return new ExhibitProperty(source);
        }

        @Override
        public ExhibitProperty[] newArray(int size) {
            return new ExhibitProperty[size];
        }
    };
    private final String name;
    private String value;
    private ArrayList<String> values;
    private String caption;
    private String subtitle;
    private boolean required = false;
    private boolean multiple = false;
    private boolean enabled = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later field. Each flag comes back from a byte, where any nonzero byte means
     * true.
     */
    protected ExhibitProperty(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.values = in.createStringArrayList();
        this.caption = in.readString();
        this.subtitle = in.readString();
        this.required = in.readByte() != 0;
        this.multiple = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    /**
     * The values list, caption and subtitle stay null and all three flags stay false.
     */
    public ExhibitProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ExhibitProperty(String name, String value, boolean enabled) {
        this(name, value);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only a list holding two or more entries counts, so a one-element list gives false. The
     * result does not depend on the multiple flag.
     */
    public boolean hasMultipleValues() {
        return values != null && values.size() > 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeStringList(this.values);
        dest.writeString(this.caption);
        dest.writeString(this.subtitle);
        // Each flag is written as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor reads back.
        dest.writeByte(required ? (byte) 1 : (byte) 0);
        dest.writeByte(multiple ? (byte) 1 : (byte) 0);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
