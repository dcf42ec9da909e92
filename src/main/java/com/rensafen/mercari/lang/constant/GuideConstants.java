/*
 * Holds article keys and page URLs as string constants. The URLs are concatenated once, when the
 * class is initialised, from ServerUrls bases. buildInviteUrl adds an invite code and a source as
 * query parameters to the invite page.
 */
package com.rensafen.mercari.lang.constant;

import com.rensafen.mercari.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Guide pages. The plain names are help-centre article keys, opened through gotoGuide
 * ({@link com.rensafen.mercari.util.UrlBuilder#buildArticleUrl}); the others are whole URLs.
 */
public final class GuideConstants {

    public static final String ABOUT_SELL = "about_sell";
    /**
     * BAN_GUIDE and BAN_ITEM hold the same key, so both open one article.
     */
    public static final String BAN_GUIDE = "prohibited_items";
    public static final String BAN_ITEM = "prohibited_items";
    public static final String BILLS_GUIDE = "bills";
    public static final String BUGREPORT_GUIDE = "bug_report";
    public static final String BUYER_GUARANTEE_GUIDE = "buyer_guarantee";
    public static final String DELIVERY_GUIDE = "delivery";
    public static final String FAKE_BRAND_GUIDE = "counterfeit_brands";
    public static final String FAKE_ITEM = "counterfeit_items";
    public static final String GIFT_CODE_GUIDE = "gift_code";
    public static final String GUIDE_EMAIL_NOT_ARRIVE = "email_not_arrived";
    public static final String ITEM_GUIDE = "item";
    public static final String LANDING_TYPE_SELLER_BUYER_ABOUT = "seller_buyer";
    public static final String NOTIFICATION_GUIDE = "notification";
    public static final String POINT_GUIDE = "point";
    public static final String PURCHASE_GUIDE = "purchase";
    public static final String RULES_AND_MANNERS_GUIDE = "rules_and_manners";
    public static final String SIZE_GUIDE = "size";
    public static final String SMS_AUTH = "sms_auth";
    /**
     * Same key as SMS_AUTH.
     */
    public static final String SMS_AUTH_GUIDE = "sms_auth";
    /**
     * Despite the _URL suffix, this holds a plain article key.
     */
    public static final String WITHDRAW_GUIDE_URL = "withdraw";
    public static final String WITHDRAW_REQUEST = "withdraw_request";

    /**
     * helpCenterUrl is joined with no separator, while the frontendUrl bases below get a leading
     * slash.
     */
    public static final String SHIPPING_METHOD_GUIDE_URL = ServerUrls.helpCenterUrl + "article/shipping_method/";
    public static final String LANDING_RESIGN = ServerUrls.helpCenterUrl + "article/resign/";
    /**
     * These are evaluated at class initialisation, so later changes to the ServerUrls fields would
     * not show up here.
     */
    public static final String TERMS_URL = ServerUrls.frontendUrl + "/terms/";
    public static final String AGREEMENT_URL = ServerUrls.frontendUrl + "/agreement/";
    public static final String RULE_AGREEMENT_URL = ServerUrls.frontendUrl + "/rule_agreement/";
    public static final String INVITE_IMAGE_URL = ServerUrls.frontendUrl + "/assets/img/invite.png";
    public static final String INVITE_IMAGE_URL_LOW_END = ServerUrls.frontendUrl + "/assets/img/invite_low.png";

    /** Pages the carrier payment flow ends on. */
    public static final String purchaseCompleteUrl = ServerUrls.frontendUrl + "/carrier_payment/complete";
    /**
     * The cancel and error pages sit beside purchaseCompleteUrl under the same carrier_payment
     * path.
     */
    public static final String cancelUrl = ServerUrls.frontendUrl + "/carrier_payment/cancel";
    public static final String errorUrl = ServerUrls.frontendUrl + "/carrier_payment/error";

    /**
     * Never instantiated; only the static members are used.
     */
    private GuideConstants() {
    }

    /**
     * The invitation page for an invite code, tagged with where it was opened from.
     */
    public static String buildInviteUrl(String code, String source) {
        // HashMap gives no fixed order to the two parameters, so their order in the URL depends on
        // how UrlBuilder walks the map.
        final Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("source", source);
        return UrlBuilder.buildUrl(ServerUrls.frontendUrl + "/invite/", params);
    }

    /**
     * Gives exactly the same result as buildInviteUrl for the same arguments.
     */
    public static String inviteUrl(String code, String source) {
        return buildInviteUrl(code, source);
    }
}
