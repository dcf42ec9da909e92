/*
 * Builds revenue events for the Adjust SDK and sends them, attaching product partner parameters
 * only for the ids that are given. trackEvent and trackItemEvent both route into
 * trackProductEvent, which creates the event, sets its revenue and sends it at once.
 */
package com.rensafen.mercari.util;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.rensafen.mercari.models.ItemDetail;

public class AdjustTracker {
    public static void trackEvent(String token, double value, String currencyCode) {
        // Passing nulls for all three ids means only fb_content_type is attached.
        trackProductEvent(token, value, currencyCode, null, null, null);
    }

    public static void trackItemEvent(String token, double value, String currencyCode, ItemDetail item) {
        // item must be non-null, and String.valueOf never returns null, so every item event
        // carries both the category and brand parameters.
        trackProductEvent(token, value, currencyCode,
                item.id,
                String.valueOf(item.categoryId), String.valueOf(item.brandId));
    }

    public static void trackProductEvent(String token, double value, String currencyCode,
                                         String productId, String categoryId, String brandId) {
        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(value, currencyCode);
        event.addPartnerParameter("fb_content_type", "product");
        // The product id is sent under two keys, fb_content_id and dfg_item_id, with the same
        // value.
        if (productId != null) {
            event.addPartnerParameter("fb_content_id", productId);
            event.addPartnerParameter("dfg_item_id", productId);
        }
        if (categoryId != null) {
            event.addPartnerParameter("dfg_category_id", categoryId);
        }
        if (brandId != null) {
            event.addPartnerParameter("dfg_brand_id", brandId);
        }
        Adjust.trackEvent(event);
    }
}
