/*
 * Fetches shipping data and sends shipping updates through the API request classes, exposing each
 * as an observable. It stores nothing, so saving is ignored.
 */
package com.rensafen.mercari.api.cache.shipping.remote;

import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.api.cache.shipping.ShippingDataSource;
import com.rensafen.mercari.api.cache.shipping.ShippingId;
import com.rensafen.mercari.api.cache.shipping.TransactionKey;
import com.rensafen.mercari.models.shipping.ShippingDataResponseJson;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.json.JSONObject;

public class NetworkShippingDataSource implements ShippingDataSource {
    private static NetworkShippingDataSource instance;

    public static NetworkShippingDataSource getInstance() {
        if (instance == null)
            instance = new NetworkShippingDataSource();


        return instance;
    }

    private NetworkShippingDataSource() {

    }

    public rx.Observable<ShippingDataResponseJson> fetchShippingData(TransactionKey transaction) {
        // Each response JSON is mapped through parseShippingData, which tags it with the
        // requesting transaction id so the repository and preferences filters can later match it.
        return new Mercari.GetGroupedShippingClasses(transaction).toObservable()
                .map(notNull -> parseShippingData(transaction, notNull));
    }

    private static ShippingDataResponseJson parseShippingData(TransactionKey transaction, JSONObject notNull) {
        try {
            // A new adapter is built on each call. Any parse error, including a null from fromJson
            // that then fails on setTransactionId, ends in a null item rather than a stream error.
            final JsonAdapter<ShippingDataResponseJson> jsonAdapter = new Moshi.Builder()
                    .build()
                    .adapter(ShippingDataResponseJson.class);

            // the transaction id of the request is set on the parsed response
            ShippingDataResponseJson response = jsonAdapter.fromJson(notNull.toString());
            response.setTransactionId(transaction.getTransactionId());
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public rx.Observable<JSONObject> fetchShippingJson(ShippingId shippingId) {
        // Sends the update request for the given shipping id and emits the raw response JSON.
        return new Mercari.UpdateShippingMethod(shippingId)
                .toObservable();
    }

    @Override
    public void saveShippingData(ShippingDataResponseJson shippingData) {
        // NO-OP
    }
}
