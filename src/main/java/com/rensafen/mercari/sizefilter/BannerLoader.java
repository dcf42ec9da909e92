/*
 * Receives the banner list response, writes its JSON body to an on-disk response cache, and passes
 * one randomly chosen banner to the registered listener, or tells it there are none. The listener
 * must be set before a response arrives, because notifyBanners drops the result when the listener
 * is null. Failures are ignored, so in that case the listener hears nothing.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.ResponseCache;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.BannerItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@Deprecated
public class BannerLoader implements ApiCallback {

    /**
     * Cache entry keyed by the string "86" with a ".json" suffix and a lifetime of one hour, which
     * is 3,600,000 ms.
     */
    private static final ResponseCache.CacheKey CACHE_KEY = new ResponseCache.CacheKey(
            Integer.toString(86), ".json",
            TimeUnit.HOURS.toMillis(1));

    public interface BannerListener {
        void onBannerSelected(BannerItem banner);

        void onNoBanners();
    }

    private BannerListener listener;

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        JSONObject body = response.getBody();
        String jsonBody = body.toString();
        // The raw body is cached before it is parsed, so it is written even when its "data" array
        // is missing.
        getCache().write(jsonBody);
        notifyBanners(BannerItem.parseList(body.optJSONArray("data")));
    }

    @Override
    public void onFailure(ApiFailure failure) {
    }

    BannerItem pickRandomBanner(List<BannerItem> list) {
        if (list == null) {
            return null;
        }
        int size = list.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return list.get(0);
        } else {
            // Math.random() returns a value in [0,1), so the index runs from 0 to size-1; for
            // example, with size 3 and a draw of 0.7 the index is (int) 2.1 = 2.
            int index = (int) (Math.random() * size);
            Logger.debug("Debug", "getRandomBanner index:" + index);
            return list.get(index);
        }

    }

    void notifyBanners(List<BannerItem> list) {
        if (listener == null) {
            return;
        }
        if (list != null && list.size() > 0) {
            listener.onBannerSelected(pickRandomBanner(list));
        } else {
            listener.onNoBanners();
        }
    }

    private ResponseCache getCache() {
        return new ResponseCache(ThisApplication.getInstance().getCacheDir(), CACHE_KEY);
    }
}
