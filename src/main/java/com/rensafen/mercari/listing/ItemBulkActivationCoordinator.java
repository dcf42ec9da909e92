package com.rensafen.mercari.listing;

import android.text.TextUtils;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.listing.ItemBulkActivationCoordinator.ItemBulkActivationCoordinatorListener.BulkActivationResult;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.SingleSubscriber;

public class ItemBulkActivationCoordinator {
    /**
     * Holds the last result that arrived while no listener was attached. A newer result overwrites
     * it.
     */
    private BulkActivationResult pendingResult;
    private ItemBulkActivationCoordinatorListener listener;

    public static interface ItemBulkActivationCoordinatorListener {
        /**
         * Call after items activation call has finished.
         */
        public void onBulkActivationResult(BulkActivationResult result);

        /**
         * Results.
         */
        public static enum BulkActivationResult {
            ALL_SUCCESS,         // When all items became active/inactive.
            PARTIALLY_FAILED,    // When activation/inactivation has partially failed.
            API_FAILED,          // When API call is failed so we don't know the result.
        }
    }

    public void setListener(ItemBulkActivationCoordinatorListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Returns the result of bulk activation. The result will be returned only once.
     *
     * @return activation result.
     */
    public BulkActivationResult takePendingResult() {
        // Cleared after reading, so a second call returns null until another result arrives with
        // no listener.
        BulkActivationResult result = pendingResult;
        pendingResult = null;
        return result;
    }

    /**
     * Activate all items.
     */
    public void activateAll() {
        Map<String, String> params = new HashMap<>();
        params.put("all", "activate");

        sendRequest(new Mercari.BulkDeactivateItems(params), "listing_activate_all");
    }

    /**
     * Deactivate all items.
     */
    public void deactivateAll() {
        Map<String, String> params = new HashMap<>();
        params.put("all", "deactivate");

        sendRequest(new Mercari.BulkDeactivateItems(params), "listing_deactivate_all");
    }

    /**
     * Activate selected itemIds
     *
     * @param itemIds Ids of items to be activated.
     */
    public void activateIds(List<String> itemIds) {
        submitIds(itemIds, null, "listing_activate");
    }

    /**
     * Deactivate selected itemIds.
     *
     * @param itemIds Ids of items to be deactivated,
     */
    public void deactivateIds(List<String> itemIds) {
        submitIds(null, itemIds, "listing_deactivate");
    }

    /**
     * Submit list of active ids and inactive ids to the API.
     *
     * @param activeIds ids of items to be active.
     * @param inactiveIds ids of items to be inactive.
     */
    private void submitIds(List<String> activeIds, List<String> inactiveIds, String listingType) {
        Map<String, String> params = new HashMap<>();
        // Both keys are always sent. A null list becomes "", and ["a", "b"] becomes "a,b".
        params.put("activate_ids", activeIds != null ? TextUtils.join(",", activeIds) : "");
        params.put("deactivate_ids", inactiveIds != null ? TextUtils.join(",", inactiveIds) : "");

        sendRequest(new Mercari.BulkDeactivateItems(params), listingType);
    }

    private void sendRequest(Mercari.BulkDeactivateItems toApi, String tag) {
        toApi.toObservable()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(new ActivationResponseSubscriber(tag));
    }

    private class ActivationResponseSubscriber extends SingleSubscriber<JSONObject> {
        private final String listingTag;

        public ActivationResponseSubscriber(String tag) {
            this.listingTag = tag;
        }

        /**
         * On API success.
         *
         * @param jsonObject response.
         */
        @Override
        public void onSuccess(JSONObject jsonObject) {
            boolean isSuccess = true;

            try {
                // A response without meta throws here and counts as success. A meta without
                // including_errors counts as failure, because true is the default passed.
                JSONObject meta = jsonObject.getJSONObject("meta");
                isSuccess = !JsonUtils.optBooleanOrDefault(meta, "including_errors", true);
            } catch (JSONException e) {
                // Just ignore.
            }
            // includingError is true for a partial failure as well as for the API error path
            // below.
            logActivation(!isSuccess);

            if (isSuccess) {
                // Activate all selected items.
                notifyResult(BulkActivationResult.ALL_SUCCESS);
            } else {
                // Items are partially activated. Some of the items were not able to be activate/inactivate.
                notifyResult(BulkActivationResult.PARTIALLY_FAILED);
            }
        }

        /**
         * On API error.
         *
         * @param e error.
         */
        @Override
        public void onError(Throwable e) {
            // An API error is logged the same way as a partial failure; only the notified result
            // tells them apart.
            logActivation(true);
            notifyResult(BulkActivationResult.API_FAILED);
        }

        private void notifyResult(BulkActivationResult result) {
            // With no listener, the result is parked for takePendingResult instead of being
            // dropped.
            if (listener != null) {
                listener.onBulkActivationResult(result);
            } else {
                pendingResult = result;
            }
        }

        private void logActivation(boolean includingError) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "including_error", includingError);
            // Events go under category "my_listings" with the tag chosen by the caller, e.g.
            // "listing_activate_all".
            Puree.send(LogEvent.newBuilder("my_listings", listingTag)
                    .setProp(json.toString())
                    .buildAndTrack());
        }
    }
}
