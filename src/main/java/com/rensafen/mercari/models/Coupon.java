/*
 * Coupon data parsed from JSON with Gson. After parsing, the appearance string is turned into a
 * color int and expire is formatted into expire_text. findAutoApplicableCoupon emits, as an
 * Observable, the newest coupon marked as default. equals and hashCode cover the same twelve
 * fields, including the two derived ones.
 */
package com.rensafen.mercari.models;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.helper.DateFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class Coupon implements Serializable {

    private static final String COUPON_TYPE_DISCOUNT = "discount";

    public int id;
    public String name;
    public String description;

    public String appearance;
    public int color;

    public int expire;
    public String expire_text;

    /**
     * "default" is a Java keyword, so the JSON key is mapped onto isDefault.
     */
    @SerializedName("default")
    public boolean isDefault;

    public String discount;
    public String return_type;
    public int return_value;
    public int created;

    /**
     * Every array element must be a JSON object. A non-object element gives null from
     * optJSONObject, and then parseJson's toString call throws NullPointerException.
     */
    public static ArrayList<Coupon> parseArray(JSONArray jsonArray) {
        int length = jsonArray.length();
        ArrayList<Coupon> coupons = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            coupons.add(parseJson(jsonArray.optJSONObject(i)));
        }

        return coupons;
    }

    private static Coupon parseJson(JSONObject jsonObject) {
        final Coupon coupon = new Gson().fromJson(jsonObject.toString(), Coupon.class);

        // appearance must be a string Color.parseColor accepts, such as "#RRGGBB"; other values
        // make parsing throw.
        final int color = Color.parseColor(coupon.appearance);
        coupon.color = color;
        coupon.expire_text = DateFormatter.getInstance().formatDateTime(coupon.expire);

        return coupon;
    }

    public boolean isCouponTypeDiscount() {
        return COUPON_TYPE_DISCOUNT.equals(return_type);
    }

    /**
     * An empty list gives an error at once. Otherwise coupons are ordered by created, highest
     * first, and the first default one is emitted. For example, among default coupons created at
     * 10 and 20, the one at 20 wins. If no coupon is default, first() signals
     * NoSuchElementException.
     */
    public static Observable<Coupon> findAutoApplicableCoupon(final List<Coupon> coupons) {
        if (coupons.isEmpty()) {
            return Observable.error(new IllegalStateException("list is empty"));
        }
        return Observable.from(coupons)
                .sorted((first, second) -> second.created - first.created)
                .filter(coupon -> coupon.isDefault)
                .first();
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Coupon coupon = (Coupon) o;
        if (id != coupon.id) return false;
        if (expire != coupon.expire) return false;
        if (return_value != coupon.return_value) return false;
        if (color != coupon.color) return false;
        if (isDefault != coupon.isDefault) return false;
        if (created != coupon.created) return false;
        if (!Objects.equals(name, coupon.name)) return false;
        if (!Objects.equals(description, coupon.description)) return false;
        if (!Objects.equals(appearance, coupon.appearance)) return false;
        if (!Objects.equals(discount, coupon.discount)) return false;
        if (!Objects.equals(return_type, coupon.return_type)) return false;
        return Objects.equals(expire_text, coupon.expire_text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, appearance, expire, discount, return_type, return_value, color, expire_text, isDefault, created);
    }
}
