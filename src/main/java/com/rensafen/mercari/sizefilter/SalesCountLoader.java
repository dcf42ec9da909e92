/*
 * Loads two counters through a chain of three GET requests that share this object as their
 * callback, telling the responses apart by status code. The first response triggers the second
 * request, whose data supplies current_sales and triggers the third. The third request's data
 * supplies current_total, and only then is the listener called with both values. A missing data
 * object stops the chain without notifying the listener. A failure with any of the three codes
 * reaches onCountsFailed.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.Marker;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class SalesCountLoader implements ApiCallback, Marker {
    public interface SalesCountListener {
        void onCountsLoaded(int currentTotal, int currentSales);

        void onCountsFailed(ApiFailure failure);
    }

    private SalesCountListener listener;
    /**
     * Kept in fields because the two values arrive in separate responses.
     */
    private int currentTotal;
    private int currentSales;

    public void setListener(SalesCountListener listener) {
        this.listener = listener;
    }

    public void loadCounts() {
        ApiClient.get(70, null, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        JSONObject data;
        switch (response.getStatusCode()) {
            case 70:
                ApiClient.get(34, null, this);
                break;

            case 34:
                data = response.getBody().optJSONObject("data");
                if (data != null) {
                    currentSales = JsonUtils.optInt(data, "current_sales");
                    ApiClient.get(29, null, this);
                }
                break;

            case 29:
                data = response.getBody().optJSONObject("data");
                if (data != null) {
                    currentTotal = JsonUtils.optInt(data, "current_total");
                    if (listener != null) {
                        listener.onCountsLoaded(currentTotal, currentSales);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // Failures with any other status code are ignored.
        switch (failure.getStatusCode()) {
            case 70:
            case 34:
            case 29:
                if (listener != null) {
                    listener.onCountsFailed(failure);
                }
        }
    }
}
