package com.rensafen.mercari.models;

import com.google.gson.annotations.SerializedName;

/**
 * The price suggestion for a listing (sell_suggestion/price): the range similar items sold for,
 * and the message that presents it.
 */
public class SuggestPrice {
    @SerializedName("message")
    public String message;

    @SerializedName("price_range")
    public PriceRange priceRange;

    public static class PriceRange {
        @SerializedName("min")
        public int min;

        @SerializedName("max")
        public int max;
    }
}
