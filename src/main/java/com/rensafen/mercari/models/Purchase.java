/*
 * Holds the buyer's state for one checkout and turns it into request parameters. setPurchaseData
 * loads the fee config, the point and sales balances and the default payment method from a server
 * JSON object. The setters and applyCouponDiscount then adjust the applied points
 * (mercariCredits), the applied sales (salesCredits), the coupon and the offer. Every price is
 * worked out on demand from getPriceExcludingMerchandisersFee, which reads mItemDetail, so
 * setItemDetail must be called before setMercariCredits, any price getter or getPurchaseParams.
 * getFinalPaymentPrice decides whether getPaymentMethod reports the chosen method or "point_paid",
 * and getPurchaseParams gathers all of this into one JSON object.
 */
package com.rensafen.mercari.models;

import android.content.Context;
import android.content.Intent;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.helper.ExhibitBinder;
import com.rensafen.mercari.models.creditcard.CreditCard;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class Purchase implements Serializable {
    private static final long serialVersionUID = 6180178183515868999L;
    /**
     * Points applied to this purchase, kept no higher than the pre-fee price by setMercariCredits;
     * totalCredits is the balance the buyer has.
     */
    private int mercariCredits = 0;
    private int totalCredits;
    /**
     * Sales balance applied to this purchase, stored as given by setConsumeSales; totalSales is
     * the balance the buyer has.
     */
    private int salesCredits = 0;
    private int totalSales;
    private ItemDetail mItemDetail;
    /**
     * These flags only change the status getters, turning INIT into APPLY_NO_POINT or
     * APPLY_NO_SALES once the user has chosen.
     */
    private boolean mIsPointSelected = false;
    private boolean mIsSalesSelected = false;
    /**
     * Raw method key the user chose; getPaymentMethod may report "point_paid" in its place.
     */
    private String mPaymentMethod;
    private CreditCard mCreditCard = new CreditCard();
    /**
     * Supplies the fee for each method key and is configured from the "config" object in
     * setPurchaseData.
     */
    private FeeInfoProvider paymentFee = new PaymentFeeImpl();
    private Coupon selectedCoupon;
    /**
     * payload and androidPayBtNonce are sent by getPurchaseParams only for their own method keys.
     */
    private String payload;
    private String androidPayBtNonce;
    /**
     * When hasOffer is true, the offer amount replaces the item price in every price calculation.
     */
    private UserOffer offer;

    /**
     * Stores the coupon. On legacy or low-end devices it also re-applies the full point balance
     * and, for a discount coupon, drops sales and trims points so that points plus coupon do not
     * exceed the price. On other devices only the coupon changes.
     */
    public void applyCouponDiscount(final Coupon coupon) {
        selectedCoupon = coupon;
        boolean isLegacyDevice = ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice();

        if (isLegacyDevice) {
            setMercariCredits(totalCredits);
            if (isCouponTypeDiscount()) {
                salesCredits = 0;
                // Example: price 1000, coupon 300, balance 900; points are first set to 900, and
                // 1000 - 300 = 700 < 900, so points become 700 and the final price is 0.
                if (getPriceExcludingMerchandisersFee() - selectedCoupon.return_value < mercariCredits) {
                    mercariCredits = getPriceExcludingMerchandisersFee() - selectedCoupon.return_value;
                }
            } else {
                setMercariCredits(totalCredits);
            }
        }
    }

    /**
     * Arguments to getSubTotalPrice. WITHOUT_CREDITS subtracts only sales, which gives the amount
     * points would have to cover; WITHOUT_SALES subtracts only points.
     */
    public static final int WITHOUT_CREDITS = 1;
    public static final int WITHOUT_SALES = 2;

    /**
     * getPointUsageStatusJP can return every value; getPointUsageStatusUS returns only NO_POINT or
     * CONSUME_POINT.
     */
    public enum PointUsageStatus {
        INIT, NO_POINT, CONSUME_POINT, PAID_WITH_SALES, APPLY_NO_POINT
    }

    public enum SalesUsageStatus {
        INIT, NO_SALES, CONSUME_SALES, PAID_WITH_POINT, APPLY_NO_SALES
    }

    @Deprecated
    public JSONObject getPurchaseParams() {
        return getPurchaseParams(ThisApplication.getInstance());
    }

    /**
     * Needs mItemDetail to be set. Amounts come from the derived getters, so a field that is set
     * later does not change a JSON object that was already built.
     */
    public JSONObject getPurchaseParams(Context context) {
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "buyer_id", ThisApplication.from(context).getAuth().getMeId());
        mItemDetail.putItemParams(json);
        JsonUtils.putOpt(json, "paid_method", getPaymentMethod());
        // A negative point or sales amount is sent as 0.
        JsonUtils.putOpt(json, "consume_point", mercariCredits > 0
                ? mercariCredits : 0);
        JsonUtils.putOpt(json, "consume_sales", salesCredits > 0
                ? salesCredits : 0);

        // Uses the derived method key, so once the final price is 0 or less the key is
        // "point_paid" and none of these tokens is sent.
        if ("card".equals(getPaymentMethod())) {
            JsonUtils.putOpt(json, "payment_card_sequence_no", mCreditCard.cardSequenceNo);
        } else if ("android_pay".equals(getPaymentMethod())) {
            JsonUtils.putOpt(json, "bt_nonce", androidPayBtNonce);
        } else if ("adyen_paypal".equals(getPaymentMethod())) {
            JsonUtils.putOpt(json, "adyen_payload", payload);
        }
        if (ExhibitBinder.createEmpty().isRequired()) {
            JsonUtils.putOpt(json, "shipping_class", mItemDetail.shippingClassId);
        }

        // The payment amount includes the method fee only when it is positive; payment_fee is
        // looked up by the derived key.
        JsonUtils.putOpt(json, "payment_amount", getFinalPaymentPrice());
        JsonUtils.putOpt(json, "payment_fee", getPaymentMethodFee());

        if (hasOffer()) JsonUtils.putOpt(json, "offer_id", getOfferId());
        if (selectedCoupon != null) {
            JsonUtils.putOpt(json, "coupon_id", selectedCoupon.id);
            if (selectedCoupon.isCouponTypeDiscount()) {
                // Capped at the pre-fee price by getDiscountedCouponValueDeductionFromTotal, so a
                // coupon larger than the price sends the price.
                JsonUtils.putOpt(json, "discount_by_coupon", getDiscountedCouponValueDeductionFromTotal());
            }
        }
        return json;
    }

    /**
     * For "point_paid" the label depends on which balances were applied: sales only, points only,
     * or both.
     */
    public String getPaymentMethodName() {
        Context context = ThisApplication.getInstance();
        String key = getPaymentMethod();
        int id = -1;
        if ("cvs_atm".equals(key)) {
            id = R.string.cvs_atm;
        } else if ("card".equals(key)) {
            id = R.string.credit_card;
        } else if ("point_paid".equals(key)) {
            if (mercariCredits == 0 && salesCredits > 0)
                id = R.string.paid_sales;
            else if (salesCredits == 0 && mercariCredits > 0)
                id = R.string.paid_point;
            else if (mercariCredits > 0 && salesCredits > 0)
                id = R.string.paid_point_and_sales;
        } else if ("adyen_paypal".equals(key)) {
            id = R.string.PaymentMethodActivity_paypal;
        } else if ("android_pay".equals(key)) {
            id = R.string.android_pay;
        }
        // An unknown or null method, or "point_paid" with neither points nor sales applied, gives
        // an empty string.
        return id != -1 ? context.getString(id) : "";
    }

    /**
     * Example: price 1000 with 1000 points applied gives a final price of 0, so this returns
     * "point_paid" whatever method is stored.
     */
    public String getPaymentMethod() {
        return getFinalPaymentPrice() > 0 ? mPaymentMethod : "point_paid";
    }

    public void setPaymentMethod(String paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    /**
     * Example: item 1000 plus buyer-paid shipping 200, with 300 points, 200 sales and a 100
     * coupon, gives 400, and the method fee is added to that. A result of 0 or less is returned
     * without the fee and can be negative.
     */
    public int getFinalPaymentPrice() {
        int price = getPriceExcludingMerchandisersFee() - mercariCredits - salesCredits;

        if (isCouponTypeDiscount()) price -= selectedCoupon.return_value;

        // The fee is looked up by the raw stored key, not by getPaymentMethod.
        return price <= 0 ? price : price + paymentFee.getFee(mPaymentMethod);
    }

    /**
     * Gets the discounted coupon value, throws an exception if
     * the selected coupon is not a discount type
     */
    public int getDiscountedCouponValue() {
        if (!isCouponTypeDiscount()) throw new IllegalStateException(
                "A Selected Coupon must be a discount type"
        );
        return selectedCoupon.return_value;
    }

    /**
     * @return the discounted value, or the whole price if the discounted value
     * is greater than the price, to be deducted from the total price
     */
    public int getDiscountedCouponValueDeductionFromTotal() {
        if (!isCouponTypeDiscount()) throw new IllegalStateException(
                "A Selected Coupon must be a discount type"
        );
        // Example: a 1500 coupon on a 1200 pre-fee price deducts 1200.
        return selectedCoupon.return_value <= getPriceExcludingMerchandisersFee() ?
                selectedCoupon.return_value : getPriceExcludingMerchandisersFee();
    }

    /**
     * Only default entries are kept. Each one overwrites the method, so with several defaults the
     * last one wins, and with none the current method and card stay as they are. A card is rebuilt
     * only when the default is "card".
     */
    public void setPaymentMethods(JSONArray methods) {
        Observable.from(PaymentMethod.parseJson(methods))
                .filter(paymentMethod -> paymentMethod.isDefault())
                .subscribe(present -> {
                    mPaymentMethod = present.method;
                    if ("card".equals(mPaymentMethod)) {
                        mCreditCard = CreditCard.convertToCreditCard(present);
                    }
                });
    }

    public void setPaymentMethodFromIntent(Intent data) {
        if (data == null) return;
        // The key is always replaced, so a missing extra sets it to null; the stored card changes
        // only for "card".
        mPaymentMethod = data.getStringExtra("payment_method");
        if ("card".equals(mPaymentMethod)) {
            mCreditCard = (CreditCard) data.getSerializableExtra("credit_card");
        }
    }

    /**
     * Every section is optional and is applied only when it is present, so a partial update leaves
     * the other fields alone.
     */
    public void setPurchaseData(JSONObject json) {
        if (json == null) return;
        final JSONObject config = json.optJSONObject("config");
        if (config != null) paymentFee.setupFeeInfo(config);

        final JSONObject point = json.optJSONObject("point");
        if (point != null) {
            int currentTotal = JsonUtils.optInt(point, "current_total");
            setTotalCredits(currentTotal);
            // On these devices the whole balance is applied at once, capped at the pre-fee price,
            // which needs mItemDetail to be set already.
            if (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) {
                setMercariCredits(currentTotal);
            }
        }

        final JSONObject sales = json.optJSONObject("sales");
        if (sales != null) {
            setTotalSales(JsonUtils.optInt(sales, "current_total"));
        }

        final JSONArray methods = json.optJSONArray("payment_methods");
        if (methods != null) setPaymentMethods(methods);
    }

    /**
     * Delegates to the US rules; getPointUsageStatusJP is not reached from this method.
     */
    public PointUsageStatus getPointUsageStatus() {
        return getPointUsageStatusUS();
    }

    protected PointUsageStatus getPointUsageStatusUS() {
        if (totalCredits > 0) {
            return PointUsageStatus.CONSUME_POINT;
        }
        return PointUsageStatus.NO_POINT;
    }

    /**
     * The order of the checks sets precedence. Example: balance 500, no points applied and sales
     * covering the rest yields PAID_WITH_SALES before the selection flag is checked.
     */
    protected PointUsageStatus getPointUsageStatusJP() {
        if (totalCredits <= 0) {
            return PointUsageStatus.NO_POINT;
        } else if (mercariCredits > 0) {
            return PointUsageStatus.CONSUME_POINT;
        } else if (isPaidWithSalesCredits()) {
            return PointUsageStatus.PAID_WITH_SALES;
        } else if (mIsPointSelected) {
            return PointUsageStatus.APPLY_NO_POINT;
        } else {
            return PointUsageStatus.INIT;
        }
    }

    /**
     * Same precedence as the point status: no balance, then applied sales, then fully paid by
     * points, then the selection flag.
     */
    public SalesUsageStatus getSalesUsageStatus() {
        if (totalSales <= 0) {
            return SalesUsageStatus.NO_SALES;
        } else if (salesCredits > 0) {
            return SalesUsageStatus.CONSUME_SALES;
        } else if (isPaidWithMercariCredits()) {
            return SalesUsageStatus.PAID_WITH_POINT;
        } else if (mIsSalesSelected) {
            return SalesUsageStatus.APPLY_NO_SALES;
        } else {
            return SalesUsageStatus.INIT;
        }
    }

    public void setPointSelected(boolean pointSelected) {
        mIsPointSelected = pointSelected;
    }

    public void setSalesSelected(boolean salesSelected) {
        mIsSalesSelected = salesSelected;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }

    public int getMercariCredits() {
        return mercariCredits;
    }

    /**
     * Caps at the pre-fee price, which ignores any coupon. Example: price 800 with credit 1000
     * stores 800. Values at or below the price, including negatives, are stored unchanged.
     */
    public void setMercariCredits(int credit) {
        final int sub = getPriceExcludingMerchandisersFee();
        if (credit > sub) {
            mercariCredits = sub;
        } else {
            mercariCredits = credit;
        }
    }

    public boolean isPointConsumed() {
        return mercariCredits > 0;
    }

    public int getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(int sales) {
        totalSales = sales;
    }

    public int getConsumeSales() {
        return salesCredits;
    }

    /**
     * Stored as given, with no cap to the price, unlike setMercariCredits.
     */
    public void setConsumeSales(int sales) {
        salesCredits = sales;
    }

    public boolean isSalesConsumed() {
        return salesCredits > 0;
    }

    public void setItemDetail(ItemDetail detail) {
        mItemDetail = detail;
    }

    public ItemDetail getItemDetail() {
        return mItemDetail;
    }

    public int getItemPrice() {
        return hasOffer()
                ? getOfferPrice() : mItemDetail.price;
    }


    public CreditCard getCreditCard() {
        return mCreditCard;
    }

    /**
     * Shipping is added only when the item's payer is "buyer". Example: offer 900 plus shipping
     * 150 gives 1050.
     */
    public int getPriceExcludingMerchandisersFee() {
        final int itemPrice = getItemPrice();
        final int shippingFee = "buyer".equals(mItemDetail.payer)
                ? mItemDetail.shippingFee : 0;
        return itemPrice + shippingFee;
    }


    public void putFeeInfo(Intent it) {
        paymentFee.putFeeInfo(it);
    }

    public boolean isPaidWithMercariCredits() {
        // True when the points exactly cover what remains after the coupon and sales. Example:
        // price 1000, sales 400 and points 600 gives true.
        return getSubTotalPrice(WITHOUT_CREDITS) == mercariCredits;
    }

    public boolean isPaidWithSalesCredits() {
        return getSubTotalPrice(WITHOUT_SALES) == salesCredits;
    }

    public int getPaymentMethodFee() {
        final String method = getPaymentMethod();
        return paymentFee.getFee(method);
    }

    /**
     * Returns the pre-fee price minus any discount coupon and the balance named by type; any other
     * type value subtracts neither balance. The method fee is never included.
     */
    public int getSubTotalPrice(int type) {
        int sub = getPriceExcludingMerchandisersFee();
        if (isCouponTypeDiscount())
            sub -= selectedCoupon.return_value;

        switch (type) {
            case WITHOUT_CREDITS: {
                sub -= salesCredits;
                break;
            }

            case WITHOUT_SALES: {
                sub -= mercariCredits;
                break;
            }
        }
        return sub;
    }

    public void setAndroidPayBtNonce(String androidPayBtNonce) {
        this.androidPayBtNonce = androidPayBtNonce;
    }

    public Coupon getSelectedCoupon() {
        return selectedCoupon;
    }

    public boolean isCouponSelected() {
        // Needs a coupon with a non-blank name, so a coupon with a blank name is stored but not
        // reported as selected.
        return selectedCoupon != null &&
                !Strings.isBlank(selectedCoupon.name);
    }

    public boolean isCouponTypeDiscount() {
        return selectedCoupon != null &&
                selectedCoupon.isCouponTypeDiscount();
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getOfferPrice() {
        // Gives 0 without an offer; getItemPrice only calls this when hasOffer is true.
        return offer != null ? offer.offerAmount : 0;
    }

    public String getOfferId() {
        return offer != null ? offer.offerId : null;
    }

    public void setOffer(UserOffer offer) {
        this.offer = offer;
    }

    public boolean hasOffer() {
        // All three conditions must hold; otherwise the item's own price is used even when an
        // offer object is set.
        return offer != null && offer.offerAmount != 0 && Strings.isNotBlank(offer.offerId);
    }


}
