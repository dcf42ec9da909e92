/*
 * Builds values for logging and analytics. These are screen names derived from fragment types,
 * "1"/"0" flags, normalised source names, and JSON property objects for search and listing events.
 * It also builds comma-joined API error codes and a permission LogEvent. buildSearchParams first
 * passes SearchKeys through copyWithoutEmpty, so blank string filters are null when they reach
 * JsonUtils.putOpt.
 */
package com.rensafen.mercari.util;

import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.fragment.ContactTopFragment;
import com.rensafen.mercari.fragment.InviteWebFragment;
import com.rensafen.mercari.fragment.LikedItemFragment;
import com.rensafen.mercari.fragment.NewsListFragment;
import com.rensafen.mercari.fragment.SettingFragment;
import com.rensafen.mercari.fragment.tab.ExhibitedTabPagerFragment;
import com.rensafen.mercari.fragment.tab.LikedAndViewedTabFragment;
import com.rensafen.mercari.fragment.tab.PurchasedTabPagerFragment;
import com.rensafen.mercari.fragment.web.BaseWebFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.SearchKeys;

import org.json.JSONObject;

/**
 * ロギング向けユーティリティ群。
 */
public final class TrackingUtil {
    /**
     * The instanceof checks run in order and the first match wins; a fragment that matches none,
     * or null, gives "other".
     */
    @Deprecated
    public static String screenName(Fragment f) {
        if (f instanceof NewsListFragment) {
            return "news";
        }
        if (f instanceof ExhibitedTabPagerFragment) {
            return "listings";
        }
        if (f instanceof PurchasedTabPagerFragment) {
            return "purchases";
        }
        if (f instanceof LikedItemFragment || f instanceof LikedAndViewedTabFragment) {
            return "likes";
        }
        if (f instanceof SettingFragment) {
            return "settings";
        }
        if (f instanceof BaseWebFragment) {
            return "guide";
        }
        if (f instanceof ContactTopFragment) {
            return "help";
        }
        if (f instanceof InviteWebFragment) {
            return "invite";
        }
        return "other";
    }

    /**
     * Encodes a boolean as "1" or "0" for log properties.
     */
    public static String toFlag(boolean via) {
        if (via) {
            return "1";
        }
        return "0";
    }

    /**
     * Several sources can share one name, as "from_purchase" and "from_payment" both become
     * "payment"; null and unknown values give null.
     */
    public static String mapSourceName(String source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case "from_purchase":
            case "from_payment":
                return "payment";
            case "from_setting":
                return "setting";
            case "from_web_view":
                return "order";
            case "from_edit_bank_account":
                return "edit_bank_account";
            default:
                return null;
        }
    }

    public static JSONObject buildSearchParams(SearchKeys k, String type, String suggest, String frame, String searchFrom, boolean val) {
        final JSONObject propsJson = new JSONObject();
        // Most values below are read from this copy, in which blank string filters are null.
        SearchKeys params = copyWithoutEmpty(k);
        JsonUtils.putOpt(propsJson, "keyword", params.keyword);
        JsonUtils.putOpt(propsJson, "category", params.categoryId);
        JsonUtils.putOpt(propsJson, "size", params.sizeId);
        // Price keys are written only when the price on k is non-zero, so 0 stands for no bound.
        if (k.minPrice != 0) {
            JsonUtils.putOpt(propsJson, "price_min", params.minPrice);
        }
        if (k.maxPrice != 0) {
            JsonUtils.putOpt(propsJson, "price_max", params.maxPrice);
        }
        JsonUtils.putOpt(propsJson, "status", params.saleStatus);
        JsonUtils.putOpt(propsJson, "condition", params.itemConditionId);
        JsonUtils.putOpt(propsJson, "brand", params.brandId);
        JsonUtils.putOpt(propsJson, "search_type", type);
        // is_suggest, sort, order and search_from are added only when they are not blank.
        if (!Strings.isBlank(suggest)) {
            JsonUtils.putOpt(propsJson, "is_suggest", suggest);
        }
        JsonUtils.putOpt(propsJson, "frame", frame);
        if (!Strings.isBlank(params.sort)) {
            JsonUtils.putOpt(propsJson, "sort", params.sort);
        }
        if (!Strings.isBlank(params.order)) {
            JsonUtils.putOpt(propsJson, "order", params.order);
        }
        if (!Strings.isBlank(searchFrom)) {
            JsonUtils.putOpt(propsJson, "search_from", searchFrom);
        }
        // This key is written on every call, with the value "1" or "0".
        JsonUtils.putOpt(propsJson, "is_tapped_search_bar", toFlag(val));
        return propsJson;
    }

    /**
     * Package-private. It sets the six string filters to null when they are blank; brandId, sort
     * and order are not changed here.
     */
    static SearchKeys copyWithoutEmpty(SearchKeys k) {
        SearchKeys ret = k.clone();
        if (Strings.isBlank(k.keyword)) {
            ret.keyword = null;
        }
        if (Strings.isBlank(k.categoryId)) {
            ret.categoryId = null;
        }
        if (Strings.isBlank(k.sizeId)) {
            ret.sizeId = null;
        }
        if (Strings.isBlank(k.itemConditionId)) {
            ret.itemConditionId = null;
        }
        if (Strings.isBlank(k.shippingPayerId)) {
            ret.shippingPayerId = null;
        }
        if (Strings.isBlank(k.saleStatus)) {
            ret.saleStatus = null;
        }
        return ret;
    }

    /**
     * @return Error コードをカンマ区切りの文字列にして返す。
     */
    public static String joinNames(ApiError[] errors) {
        // A null or empty array gives "".
        if (errors == null || errors.length <= 0) {
            return "";
        }
        StringBuilder ret = new StringBuilder(errors[0].getCode());
        // Each code after the first is preceded by a comma, so commas appear only between codes.
        for (int index = 1, n = errors.length; index < n; index++) {
            ret.append(",");
            ret.append(errors[index].getCode());
        }
        return ret.toString();
    }

    /**
     * パーミッションを取得を求めたときのログイベントを作成する
     *
     * @param requestResult リクエストの処理結果
     * @return 生成したイベント
     */
    public static LogEvent buildPermissionEvent(boolean requestResult, String requestType) {
        JSONObject props = new JSONObject();
        JsonUtils.putOpt(props, "permission_request_type", requestType);
        // The grant outcome picks the event name, and the request type goes into the prop JSON,
        // which is passed on as a string.
        String eventName = requestResult ? "permission_request_granted" : "permission_request_denied";

        return LogEvent.newBuilder("permission", eventName)
                .setProp(props.toString())
                .build();
    }

    public static JSONObject buildExhibitParams(ExhibitProperty property) {
        JSONObject param = new JSONObject();
        // A null property is logged to Crashlytics as a non-fatal IllegalStateException, and an
        // empty JSON object is returned instead of the method throwing.
        if (property != null) {
            JsonUtils.putOpt(param, "exhibit_token", property.getValue());
        } else {
            Crashlytics.logException(new IllegalStateException("exhibitProperty is null"));
        }

        return param;
    }
}
