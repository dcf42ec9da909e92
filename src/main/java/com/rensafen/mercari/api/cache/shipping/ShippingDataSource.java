/*
 * Common contract shared by the repository, the preferences store and the network source: fetch by
 * transaction, fetch JSON by shipping id, and save.
 */
package com.rensafen.mercari.api.cache.shipping;

import com.rensafen.mercari.models.shipping.ShippingDataResponseJson;

import org.json.JSONObject;

public interface ShippingDataSource {
    rx.Observable<ShippingDataResponseJson> fetchShippingData(TransactionKey transactionKey);

    rx.Observable<JSONObject> fetchShippingJson(ShippingId shippingId);

    void saveShippingData(ShippingDataResponseJson data);
}
