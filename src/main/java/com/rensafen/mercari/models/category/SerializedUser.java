/*
 * Gson fills id and name from the matching JSON keys, and they can only be read through the
 * getters.
 */
package com.rensafen.mercari.models.category;

import com.google.gson.annotations.SerializedName;

public class SerializedUser {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
}
