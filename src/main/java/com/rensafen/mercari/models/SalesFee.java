/*
 * Describes one sales fee rule: an inclusive price band, a rate, a fixed fee, an optional category
 * and help text, parsed from a JSON array with keys taken from the @SerializedName annotations.
 * getFee applies the rule to a price, isWithinPriceRange tests the band and equalsCategoryId
 * matches a category id. equals and hashCode use all ten fields.
 */
package com.rensafen.mercari.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

public class SalesFee implements Serializable {

    @SerializedName("min_price")
    private int minPrice;
    @SerializedName("max_price")
    private int maxPrice;
    private double rate;
    @SerializedName("fixed_fee")
    private int fixedFee;
    @SerializedName("category_id") // nullable
    private Integer categoryId;
    private String message;
    @SerializedName("extra_message")
    private String extraMessage;
    @SerializedName("help_url")
    private String helpUrl;
    @SerializedName("section_id")
    private String sectionId;
    @SerializedName("faq_id")
    private String faqId;

    public static List<SalesFee> parseJson(JSONArray arr) {
        Type type = new TypeToken<List<SalesFee>>() {
        }.getType();
        return GsonUtils.fromJson(arr.toString(), type);
    }

    /**
     * Null-safe comparison: two nulls are equal, and one null against a non-null value is not.
     */
    public static boolean equals(SalesFee first, SalesFee second) {
        return (first == second) || (first != null && first.equals(second));
    }

    boolean equalsCategoryId(int categoryId) {
        // A rule with no category matches no id; otherwise the boxed value is unboxed and compared
        // by value.
        return this.categoryId != null && this.categoryId == categoryId;
    }

    public int getFee(int price) {
        // Example: price 1000 with rate 0.1 and fixed fee 50 gives 1050. The cast truncates, so
        // 1005 with rate 0.1 and no fixed fee gives 100, not 100.5.
        return (int) (price * rate + fixedFee);
    }

    public boolean isWithinPriceRange(int price) {
        // Both bounds are inclusive: a price equal to minPrice or maxPrice is in range.
        return price >= minPrice && price <= maxPrice;
    }

    public boolean hasHelpUrl() {
        // True when any one of the three help fields is set.
        return helpUrl != null || sectionId != null || faqId != null;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public double getRate() {
        return rate;
    }

    public int getFixedFee() {
        return fixedFee;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getMessage() {
        return message;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getFaqId() {
        return faqId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check means an instance of a subclass never equals a SalesFee.
        if (o == null || getClass() != o.getClass()) return false;
        SalesFee salesFee = (SalesFee) o;
        // Double.compare treats two NaN rates as equal and tells 0.0 apart from -0.0, unlike ==.
        return minPrice == salesFee.minPrice &&
                maxPrice == salesFee.maxPrice &&
                Double.compare(salesFee.rate, rate) == 0 &&
                fixedFee == salesFee.fixedFee &&
                Objects.equals(categoryId, salesFee.categoryId) &&
                Objects.equals(message, salesFee.message) &&
                Objects.equals(extraMessage, salesFee.extraMessage) &&
                Objects.equals(helpUrl, salesFee.helpUrl) &&
                Objects.equals(sectionId, salesFee.sectionId) &&
                Objects.equals(faqId, salesFee.faqId);
    }

    @Override
    public int hashCode() {

        // Hashes the same ten fields that equals compares, so equal rules give equal hash codes.
        return Objects.hash(minPrice, maxPrice, rate, fixedFee, categoryId, message, extraMessage, helpUrl, sectionId, faqId);
    }
}
