package com.rensafen.mercari.lang.constant;

import com.rensafen.mercari.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Guide pages. The plain names are paths under the help centre, opened through gotoGuide, which
 * puts {@link ServerUrls#helpCenterUrl} before them; the *_URL names and the methods give whole URLs.
 */
public final class GuideConstants {

    public static final String ABOUT_SELL = "guide/about_sell/";
    public static final String BAN_GUIDE = "guide/prohibited_items/";
    public static final String BAN_ITEM = "guide/prohibited_items/";
    public static final String BILLS_GUIDE = "guide/bills/";
    public static final String BUGREPORT_GUIDE = "guide/bug_report/";
    public static final String BUYER_GUARANTEE_GUIDE = "guide/buyer_guarantee/";
    public static final String DELIVERY_GUIDE = "guide/delivery/";
    public static final String FAKE_BRAND_GUIDE = "guide/counterfeit_brands/";
    public static final String FAKE_ITEM = "guide/counterfeit_items/";
    public static final String GIFT_CODE_GUIDE = "guide/gift_code/";
    public static final String GUIDE_EMAIL_NOT_ARRIVE = "guide/email_not_arrived/";
    public static final String ITEM_GUIDE = "guide/item/";
    public static final String LANDING_TYPE_SELLER_BUYER_ABOUT = "guide/seller_buyer/";
    public static final String NOTIFICATION_GUIDE = "guide/notification/";
    public static final String POINT_GUIDE = "guide/point/";
    public static final String PURCHASE_GUIDE = "guide/purchase/";
    public static final String RULES_AND_MANNERS_GUIDE = "guide/rules_and_manners/";
    public static final String SIZE_GUIDE = "guide/size/";
    public static final String SMS_AUTH = "guide/sms_auth/";
    public static final String SMS_AUTH_GUIDE = "guide/sms_auth/";
    public static final String WITHDRAW_GUIDE_URL = "guide/withdraw/";
    public static final String WITHDRAW_REQUEST = "guide/withdraw_request/";

    public static final String SHIPPING_METHOD_GUIDE_URL = ServerUrls.helpCenterUrl + "guide/shipping_method/";
    public static final String LANDING_RESIGN = ServerUrls.helpCenterUrl + "guide/resign/";
    public static final String TERMS_URL = ServerUrls.frontendUrl + "/terms/";
    public static final String AGREEMENT_URL = ServerUrls.frontendUrl + "/agreement/";
    public static final String RULE_AGREEMENT_URL = ServerUrls.frontendUrl + "/rule_agreement/";
    public static final String INVITE_IMAGE_URL = ServerUrls.frontendUrl + "/assets/img/invite.png";
    public static final String INVITE_IMAGE_URL_LOW_END = ServerUrls.frontendUrl + "/assets/img/invite_low.png";

    /** Pages the carrier payment flow ends on. */
    public static final String purchaseCompleteUrl = ServerUrls.frontendUrl + "/carrier_payment/complete";
    public static final String cancelUrl = ServerUrls.frontendUrl + "/carrier_payment/cancel";
    public static final String errorUrl = ServerUrls.frontendUrl + "/carrier_payment/error";

    private GuideConstants() {
    }

    /**
     * The invitation page for an invite code, tagged with where it was opened from.
     */
    public static String buildInviteUrl(String code, String source) {
        final Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("source", source);
        return UrlBuilder.buildUrl(ServerUrls.frontendUrl + "/invite/", params);
    }

    public static String inviteUrl(String code, String source) {
        return buildInviteUrl(code, source);
    }
}
