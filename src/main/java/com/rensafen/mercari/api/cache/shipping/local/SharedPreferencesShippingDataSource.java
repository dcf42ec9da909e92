/*
 * Persists one shipping response as Moshi-serialized JSON under a single preferences key, so each
 * save replaces the previous entry. Reads parse that string on subscription and emit it only when
 * its transaction id matches the requested key. Missing or unparsable data yields an empty stream.
 */
package com.rensafen.mercari.api.cache.shipping.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.cache.shipping.ShippingDataSource;
import com.rensafen.mercari.api.cache.shipping.ShippingId;
import com.rensafen.mercari.api.cache.shipping.TransactionKey;
import com.rensafen.mercari.models.shipping.ShippingDataResponseJson;
import com.rensafen.mercari.util.Strings;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class SharedPreferencesShippingDataSource implements ShippingDataSource {
    private static SharedPreferencesShippingDataSource instance;
    private static final String PREFS_NAME = "a";
    private final static String KEY = SharedPreferencesShippingDataSource.class.getSimpleName() + ".key";
    private final JsonAdapter<ShippingDataResponseJson> jsonAdapter
            = new Moshi.Builder()
            .build()
            .adapter(ShippingDataResponseJson.class);

    public static SharedPreferencesShippingDataSource getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesShippingDataSource();
        }

        return instance;
    }

    private SharedPreferencesShippingDataSource() {

    }

    @Override
    public rx.Observable<ShippingDataResponseJson> fetchShippingData(TransactionKey transactionKey) {
        // The callable runs on each subscription, so the latest stored value is read every time,
        // and a null result is dropped by the filter.
        return rx.Observable.fromCallable((Callable<ShippingDataResponseJson>) () -> readShipping())
                .filter(notNull -> matchesTransaction(transactionKey, notNull));
    }

    private ShippingDataResponseJson readShipping() {
        String json = getPreferences().getString(KEY, null);
        if (json == null) {
            return null;
        } else try {
            return jsonAdapter.fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static Boolean matchesTransaction(TransactionKey transactionKey, ShippingDataResponseJson credSO) {
        return credSO != null &&
                Strings.equalsNullSafe(credSO.getTransactionId(), transactionKey.getTransactionId());
    }

    public void saveShippingData(ShippingDataResponseJson shippingData) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate readShipping sees the new value.
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(KEY, jsonAdapter.toJson(shippingData));
        edit.apply();
    }

    private SharedPreferences getPreferences() {
        // Preferences are fetched from the application instance on every call rather than held in
        // a field.
        return ThisApplication.getInstance().getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    @Override
    public rx.Observable<JSONObject> fetchShippingJson(ShippingId shippingId) {
        return null;
    }
}
