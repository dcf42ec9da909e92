/*
 * Sends standard and custom app events for sign-up, tutorial, payment, purchase, wishlist,
 * checkout, listing and search actions to the Facebook SDK's AppEventsLogger, bound to one
 * activity. Success flags go as 1 or 0, money uses the currency of Locale.UK, and item ids,
 * categories and brands are sent as strings.
 */
package com.rensafen.mercari.log;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.Strings;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookEventLogger {

    AppEventsLogger facebookLogger;

    public FacebookEventLogger(Activity activity) {
        facebookLogger = AppEventsLogger.newLogger(activity);
    }

    public void logTutorialCompletion(boolean isSuccess) {
        Bundle parameters = new Bundle();
        parameters.putInt("fb_success", isSuccess ? 1 : 0);
        facebookLogger.logEvent("fb_mobile_tutorial_completion", parameters);
    }

    public void logRegistration(String method) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", method);
        facebookLogger.logEvent("fb_mobile_complete_registration", parameters);
    }

    public void logPurchase(double purchaseAmount, ItemDetail item) {
        Bundle parameters = new Bundle();
        // Without an id, the content and item id fields are omitted, but the purchase is still
        // logged.
        if (item.id != null) {
            parameters.putString("fb_content_id", item.id);
            parameters.putString("dfg_item_id", item.id);
        }

        parameters.putString("dfg_category_id", String.valueOf(item.categoryId));
        parameters.putString("dfg_brand_id", String.valueOf(item.brandId));
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 stays 0.1 rather than
        // its binary expansion.
        facebookLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(Locale.UK), parameters);
    }

    public void logAddPaymentInfo(boolean isSuccess) {
        Bundle parameters = new Bundle();
        parameters.putInt("fb_success", isSuccess ? 1 : 0);
        facebookLogger.logEvent("fb_mobile_add_payment_info", parameters);
    }

    public void logAddToWishlist(ItemDetail item) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", item.id);
        // The category id is sent as the content type.
        parameters.putString("fb_content_type", String.valueOf(item.categoryId));
        parameters.putString("fb_currency", Currency.getInstance(Locale.UK).getCurrencyCode());
        // The item price, converted to a decimal amount by PriceFormatter, becomes the event's
        // value to sum.
        facebookLogger.logEvent("fb_mobile_add_to_wishlist", PriceFormatter.create().toDecimalAmount(item.price), parameters);
    }

    public void logInitiatedCheckout(ItemDetail item) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", item.id);
        parameters.putString("fb_content_type", String.valueOf(item.categoryId));
        // A checkout is always counted as a single item.
        parameters.putInt("fb_num_items", 1);
        parameters.putString("fb_currency", Currency.getInstance(Locale.UK).getCurrencyCode());
        facebookLogger.logEvent("fb_mobile_initiated_checkout", PriceFormatter.create().toDecimalAmount(item.price), parameters);
    }

    public void logInitiatedListing() {
        // A custom event with no parameters; the name contains a space and is sent as written.
        facebookLogger.logEvent("Initiated Listing");
    }

    public void logCompletedListing() {
        facebookLogger.logEvent("Completed Listing");
    }

    public void logSearch(SearchKeys searchKeys) {
        Bundle parameters = new Bundle();

        // A blank category or keyword is left out rather than sent empty.
        if (!Strings.isBlank(searchKeys.categoryId)) {
            parameters.putString("fb_content_type", searchKeys.categoryId);
        }

        if (!Strings.isBlank(searchKeys.keyword)) {
            parameters.putString("fb_search_string", searchKeys.keyword);
        }

        // The search is always reported as successful.
        parameters.putInt("fb_success", 1);
        facebookLogger.logEvent("fb_mobile_search", parameters);
    }
}
