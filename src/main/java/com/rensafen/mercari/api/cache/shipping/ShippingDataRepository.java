/*
 * Serves shipping data for a transaction from an in-memory copy first and from the primary source
 * second. Whatever the primary returns, or whatever is saved, is also written to the secondary
 * source and becomes the memory copy. The single instance keeps the sources from the first
 * getInstance call, and later arguments are ignored. The cached field is shared by fetchCached,
 * cacheShipping and saveShippingData.
 */
package com.rensafen.mercari.api.cache.shipping;

import com.rensafen.mercari.models.shipping.ShippingDataResponseJson;
import com.rensafen.mercari.util.NonNullCheck;
import com.rensafen.mercari.util.Strings;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class ShippingDataRepository implements ShippingDataSource {
    private static ShippingDataRepository instance;

    private final ShippingDataSource primarySource;
    private final ShippingDataSource secondarySource;

    private ShippingDataResponseJson cached;

    private ShippingDataRepository(ShippingDataSource primarySource, ShippingDataSource secondarySource) {
        this.primarySource = NonNullCheck.requireNonNull(primarySource);
        this.secondarySource = NonNullCheck.requireNonNull(secondarySource);
    }

    public static ShippingDataRepository getInstance(ShippingDataSource primarySource, ShippingDataSource secondarySource) {
        if (instance == null)
            instance = new ShippingDataRepository(primarySource, secondarySource);


        return instance;
    }

    public rx.Observable<ShippingDataResponseJson> fetchShippingData(TransactionKey transactionKey) {
        // concat subscribes to fetchRemote only after fetchCached completes empty, and takeFirst
        // stops at the first non-null item, so a matching memory copy avoids the remote call.
        return Observable.concat(fetchCached(transactionKey), fetchRemote(transactionKey))
                .takeFirst(notNull -> hasData(notNull));
    }

    private static Boolean hasData(ShippingDataResponseJson notNull) {
        return notNull != null;
    }

    public rx.Observable<JSONObject> fetchShippingJson(ShippingId shippingId) {
        return primarySource.fetchShippingJson(shippingId);
    }

    public void saveShippingData(ShippingDataResponseJson shippingData) {
        NonNullCheck.requireNonNull(shippingData);

        // Both sources receive the data before the memory copy is replaced, so a later fetch with
        // the same transaction id is answered from memory.
        primarySource.saveShippingData(shippingData);
        secondarySource.saveShippingData(shippingData);

        cached = shippingData;
    }

    private ShippingDataResponseJson getId() {
        return cached;
    }

    private Observable<ShippingDataResponseJson> fetchCached(TransactionKey transactionKey) {
        // fromCallable reads the field at subscription time, not when the observable is built, and
        // the filter drops a null copy or one from another transaction, which leaves the stream
        // empty.
        return Observable.fromCallable((Callable<ShippingDataResponseJson>) () -> getId())
                .filter(cached -> matchesTransaction(transactionKey, cached));

    }

    private static Boolean matchesTransaction(TransactionKey transactionKey, ShippingDataResponseJson cached) {
        return cached != null &&
                Strings.equalsNullSafe(cached.getTransactionId(), transactionKey.getTransactionId());
    }

    private rx.Observable<ShippingDataResponseJson> fetchRemote(TransactionKey transactionKey) {
        // Each item from the primary source is written to the secondary source and remembered
        // before it reaches subscribers.
        return primarySource.fetchShippingData(transactionKey)
                .doOnNext((Action1<ShippingDataResponseJson>) notNull -> cacheShipping(notNull));
    }

    private void cacheShipping(ShippingDataResponseJson notNull) {
        secondarySource.saveShippingData(notNull);
        cached = notNull;
    }
}
