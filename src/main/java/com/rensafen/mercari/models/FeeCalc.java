/*
 * Holds the sales fee rules parsed from the "parameters" array of a fee response, the overall
 * price range spanning them, and the rule currently selected for a category and price.
 * fetchSalesFeeAndStorageClear stores the response data in CommonPrefs under current_sales_fee.
 * The no-response getInstance overload then reads that value and deletes it, so one stored
 * response feeds at most one instance. updateSalesFee must run before getFee, because salesFee
 * starts null. The listener fires only when the selected rule actually changes.
 */
package com.rensafen.mercari.models;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeCalc implements Serializable {

    /**
     * These start at opposite extremes so that the first rule read always replaces them. They stay
     * untouched when the list is empty, which hasRangeFeeCalc detects.
     */
    private int minPrice = Integer.MAX_VALUE;
    private int maxPrice = Integer.MIN_VALUE;
    private final List<SalesFee> salesFeeList;
    private SalesFee salesFee;
    private final String message;
    /**
     * Marked transient, so the listener is not serialized; after deserialization it is null until
     * set again.
     */
    private transient OnSalesFeeChangeListener onSalesFeeChangeListener;

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public SalesFee getSalesFee() {
        return salesFee;
    }

    public String getMessage() {
        return message;
    }

    private FeeCalc(final List<SalesFee> salesFeeList, final String message) {
        this.message = message;
        this.salesFeeList = salesFeeList;
        setPriceRange();
    }

    public void setOnSalesFeeChangeListener(
            final OnSalesFeeChangeListener onSalesFeeChangeListener) {
        this.onSalesFeeChangeListener = onSalesFeeChangeListener;
    }

    /**
     * Returns null when the stored value is blank, is not valid JSON, or is rejected by the other
     * overload. The finally block deletes the stored value in every case after the blank check,
     * including success.
     */
    public static FeeCalc getInstance(final OnSalesFeeChangeListener onSalesFeeChangeListener) {
        final String current = CommonPrefs.getString("current_sales_fee");
        if (Strings.isBlank(current)) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject(current);
            return getInstance(onSalesFeeChangeListener, json);
        } catch (JSONException e) {
            return null;
        } finally {
            CommonPrefs.remove("current_sales_fee");
        }
    }

    /**
     * Returns null for a null response or an empty or missing parameters array. Otherwise the
     * message falls back to "" when absent.
     */
    public static FeeCalc getInstance(
            final OnSalesFeeChangeListener onSalesFeeChangeListener,
            final JSONObject response) {
        if (response == null) {
            return null;
        }

        final JSONArray parametersJson = response.optJSONArray("parameters");
        if (JsonUtils.isEmptyArray(parametersJson)) {
            return null;
        }

        final FeeCalc feeCalc = new FeeCalc(
                SalesFee.parseJson(parametersJson),
                response.optString("message"));
        feeCalc.onSalesFeeChangeListener = onSalesFeeChangeListener;
        return feeCalc;
    }

    /**
     * Widens the range to span every rule. Example: rules covering 300–9999 and 10000–300000 give
     * minPrice 300 and maxPrice 300000. Because it only widens and never resets, calling it again
     * after the constructor changes nothing for the same list.
     */
    void setPriceRange() {
        if (CollectionUtils.isEmpty(salesFeeList)) {
            return;
        }
        for (SalesFee salesFee : salesFeeList) {
            int tempPrice = salesFee.getMaxPrice();
            if (maxPrice < tempPrice) {
                maxPrice = tempPrice;
            }
            tempPrice = salesFee.getMinPrice();
            if (minPrice > tempPrice) {
                minPrice = tempPrice;
            }
        }
    }

    /**
     * The stored value is removed before the request, so nothing stale remains while it is
     * pending. On success, the response's data object is stored as a string; a failure or a
     * missing data object leaves nothing stored.
     */
    public static void fetchSalesFeeAndStorageClear() {
        CommonPrefs.remove("current_sales_fee");
        ApiClient.get(71, null, new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse response) {
                JSONObject body = response.getBody().optJSONObject("data");
                if (body != null) {
                    CommonPrefs.putString("current_sales_fee", body.toString());
                }
            }

            @Override
            public void onFailure(ApiFailure failure) {
            }
        });
    }

    /**
     * Both sentinels having been replaced shows that at least one rule's bounds were read.
     */
    public boolean hasRangeFeeCalc() {
        return salesFeeList != null
                && salesFeeList.size() > 0
                && maxPrice != Integer.MIN_VALUE
                && minPrice != Integer.MAX_VALUE;
    }

    /**
     * Both bounds are inclusive. While the sentinels are unchanged, this is false for every price.
     */
    public boolean isWithinPriceRange(final int targetPrice) {
        return targetPrice >= minPrice && targetPrice <= maxPrice;
    }

    public int getFee(final int price) {
        return salesFee.getFee(price);
    }

    /**
     * The listener is notified only when the newly matched rule differs from the current one, as
     * judged by SalesFee.equals.
     */
    public void updateSalesFee(final int matchCategoryId, final int price) {
        final SalesFee currentSalesFee = salesFee;
        final SalesFee updateSalesFee = searchMatchSalesFee(matchCategoryId, price);

        // 販売手数料が変更していなければ処理を抜ける
        if (SalesFee.equals(currentSalesFee, updateSalesFee)) return;

        salesFee = updateSalesFee;

        if (onSalesFeeChangeListener != null) {
            onSalesFeeChangeListener.onSalesFeeChanged();
        }
    }

    /**
     * Picks a rule in order of precedence: a category and price-range match first, then a category
     * match alone, then a range match among rules with no category. Example: with rules A
     * (category 5, 300–1000), B (category 5, 1001–5000) and C (no category, 300–1000), category 5
     * at 2000 gives B, and category 7 at 500 gives C. null is returned only for an empty list.
     */
    SalesFee searchMatchSalesFee(final int matchCategoryId, final int price) {
        if (CollectionUtils.isEmpty(salesFeeList)) {
            return null;
        }

        // 1. category_id,range共に一致する項目が無いか探す
        for (SalesFee salesFee : salesFeeList) {
            if (salesFee.equalsCategoryId(matchCategoryId) && salesFee.isWithinPriceRange(price)) {
                return salesFee;
            }
        }

        // 2. category_idのみ一致する項目が無いか探す
        for (SalesFee salesFee : salesFeeList) {
            if (salesFee.equalsCategoryId(matchCategoryId)) {
                return salesFee;
            }
        }

        // 3. rangeのみ一致する項目が無いか探す
        for (SalesFee salesFee : salesFeeList) {
            if (salesFee.isWithinPriceRange(price) && salesFee.getCategoryId() == null) {
                return salesFee;
            }
        }

        // 4. 全てにも一致しない場合は、一番最後の項目を返す
        final int lastCountOfHorizontalList = salesFeeList.size();
        // With no rule matching, the last rule in the list is used, so a non-empty list always
        // yields a rule.
        return salesFeeList.get(lastCountOfHorizontalList - 1);
    }

    public interface OnSalesFeeChangeListener {
        void onSalesFeeChanged();
    }

}
