/*
 * Defines the string codes of the contact-form categories and one equality test for each. Each
 * test calls equals on the constant, so a null category is simply false. isShippingOrTrouble
 * combines two of the tests. findContactByCode reads the contact JSON resource and returns the
 * first entry whose code matches the given category, or null if none does.
 */
package com.rensafen.mercari.util;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ContactCategory {
    public static final String ABOUT_REGISTER = "about_register";
    public static final String ABOUT_BUY = "about_buy";
    public static final String ABOUT_SALES = "about_sales";
    public static final String ABOUT_SHIPPING = "about_shipping";
    public static final String ARISEN_TROUBLE = "arose_trouble";
    public static final String FEATURE = "feature_requests";
    public static final String BUG = "bug_report";
    public static final String WANT_RESIGN = "want_resign";

    public static final String OTHER = "other";

    public static boolean isAboutRegister(String category) {
        return ABOUT_REGISTER.equals(category);
    }

    public static boolean isAboutBuy(String category) {
        return ABOUT_BUY.equals(category);
    }

    public static boolean isAboutSales(String category) {
        return ABOUT_SALES.equals(category);
    }

    public static boolean isAboutShipping(String category) {
        return ABOUT_SHIPPING.equals(category);
    }

    public static boolean isArisenTrouble(String category) {
        return ARISEN_TROUBLE.equals(category);
    }

    public static boolean isFeatureRequest(String category) {
        return FEATURE.equals(category);
    }

    public static boolean isBugReport(String category) {
        return BUG.equals(category);
    }


    public static boolean isWantResign(String category){
        return WANT_RESIGN.equals(category);
    }

    public static boolean isOther(String category) {
        return OTHER.equals(category);
    }

    public static boolean isShippingOrTrouble(String category) {
        return isAboutShipping(category) || isArisenTrouble(category);
    }

    public static JSONObject findContactByCode(String category) {
        // The resource is cast to JSONArray, so its top level must be an array.
        final JSONArray a = (JSONArray) JsonUtils.readJsonResource(R.raw.contact);

        for (int i = 0; i < a.length(); i++) {
            final JSONObject o = a.optJSONObject(i);
            // Here equals is called on category itself, so the category must be non-null, unlike
            // in the single-code tests above.
            if (category.equals(JsonUtils.optString(o, "code"))) {
                return o;
            }
        }
        return null;
    }

}
