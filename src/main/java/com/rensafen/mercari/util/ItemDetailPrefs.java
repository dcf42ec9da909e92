/*
 * Persists selected numeric fields of an ItemDetail in the app-private "itemDetail_pref"
 * SharedPreferences file, one int per key, with every write applied asynchronously.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.models.ItemDetail;

public class ItemDetailPrefs {

    public static SharedPreferences getPrefs() {
        return ThisApplication.getInstance().getSharedPreferences("itemDetail_pref", Context.MODE_PRIVATE);
    }

    public static void clearPrefs() {
        getPrefs().edit().clear().apply();
    }

    public static void savePrefInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    /**
     * Each field gets its own edit and apply, giving six separate commits, so a reader can briefly
     * see some keys updated and others not.
     */
    public static void saveItemDetail(ItemDetail itemDetail) {
        savePrefInt("price", itemDetail.price);
        savePrefInt("root_category_id", itemDetail.rootCategoryId);
        savePrefInt("item_condition_id", itemDetail.conditionId);
        savePrefInt("shipping_payer_id", itemDetail.shippingPayerId);
        savePrefInt("shipping_class_id", itemDetail.shippingClassId);
        savePrefInt("shipping_fee", itemDetail.shippingFee);
    }
}
