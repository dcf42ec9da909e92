/*
 * Collects the context of an item view (tab, source, search details, item detail and coupon) and
 * writes it into a request JSON object for Pascal logging. Callers fill the fields through the
 * setters, setCoupon or setCouponId, then call putPascalEventItem with the request object to add
 * the keys. equals, hashCode and toString all cover the same eleven fields.
 */
package com.rensafen.mercari.models;

import com.rensafen.mercari.helper.ExhibitBinder;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パスカルログ用データを持つクラス.
 *
 */
@SuppressWarnings("unused")
public class PascalItemData implements Serializable {
    /**
     * Adds the plain string fields first, then the parsed search conditions, the item detail
     * values and the coupon id; the key names given here are what the request carries, so renaming
     * one changes the payload.
     */
    public void putPascalEventItem(JSONObject jsonRequestParam) {
        JsonUtils.putOpt(jsonRequestParam, "tab", tab);
        JsonUtils.putOpt(jsonRequestParam, "tab_id", tabId);
        JsonUtils.putOpt(jsonRequestParam, "source", source);
        JsonUtils.putOpt(jsonRequestParam, "is_suggest", suggest);
        JsonUtils.putOpt(jsonRequestParam, "search_type", searchType);
        JsonUtils.putOpt(jsonRequestParam, "frame", frame);
        // When Strings.isBlank reports profileSource blank, the literal "other" is sent instead,
        // so this key gets a value even if no source was set.
        JsonUtils.putOpt(jsonRequestParam, "profile_source", Strings.isBlank(profileSource) ? "other" : profileSource);
        JsonUtils.putOpt(jsonRequestParam, "is_shown_message", isShownMessage);

        // searchConditions holds JSON text and is parsed so the request gets a nested object
        // rather than a quoted string. If parsing fails, the JSONException is dropped and only
        // this key is left out; the keys already added stay in place.
        try {
            if (!Strings.isBlank(searchConditions)) {
                jsonRequestParam.put("search_conditions", new JSONObject(searchConditions));
            }
        } catch (JSONException e) {
            // ignore
        }

        // Item keys are added only when an item detail was set; its int ids are boxed with
        // Integer.valueOf before being passed to putOpt.
        if (itemDetail != null) {
            JsonUtils.putOpt(jsonRequestParam, "item_id", itemDetail.id);
            JsonUtils.putOpt(jsonRequestParam, "category", Integer.valueOf(itemDetail.categoryId));
            JsonUtils.putOpt(jsonRequestParam, "condition", Integer.valueOf(itemDetail.conditionId));
            // The three shipping keys depend on a freshly created empty ExhibitBinder reporting
            // isRequired, so that check does not look at this object's data at all.
            if (ExhibitBinder.createEmpty().isRequired()) {
                JsonUtils.putOpt(jsonRequestParam, "method", Integer.valueOf(itemDetail.shippingMethodId));
                JsonUtils.putOpt(jsonRequestParam, "payer", Integer.valueOf(itemDetail.shippingPayerId));
                JsonUtils.putOpt(jsonRequestParam, "class", Integer.valueOf(itemDetail.shippingClassId));
            }
        }
        // couponId is boxed, so null means no coupon and the key is omitted, while an id of 0 is
        // still sent.
        if (couponId != null) {
            JsonUtils.putOpt(jsonRequestParam, "coupon_id", couponId);
        }
    }

    /**
     * Keeps only the coupon's id; passing null clears any coupon set earlier.
     */
    public void setCoupon(Coupon c) {
        if (c != null) {
            this.couponId = c.id;
        } else {
            this.couponId = null;
        }
    }

    private String tab;
    private String tabId;
    private String source;
    private String searchType;
    private String suggest;
    private ItemDetail itemDetail;
    private String frame;
    private String profileSource;
    private String isShownMessage;
    private String searchConditions;
    /**
     * Boxed so that null can stand for "no coupon", distinct from id 0.
     */
    private Integer couponId;

    public PascalItemData() {
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public ItemDetail getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(ItemDetail itemDetail) {
        this.itemDetail = itemDetail;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getProfileSource() {
        return profileSource;
    }

    public void setProfileSource(String profileSource) {
        this.profileSource = profileSource;
    }

    public String getIsShownMessage() {
        return isShownMessage;
    }

    public void setIsShownMessage(String isShownMessage) {
        this.isShownMessage = isShownMessage;
    }

    public String getSearchConditions() {
        return searchConditions;
    }

    public void setSearchConditions(String searchConditions) {
        this.searchConditions = searchConditions;
    }

    public Integer getCouponId() {
        return couponId;
    }

    public void setCouponId(Integer couponId) {
        this.couponId = couponId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PascalItemData that = (PascalItemData) o;
        // Compares all eleven fields null-safely with Objects.equals; itemDetail is compared
        // through its own equals.
        return Objects.equals(tab, that.tab)
                && Objects.equals(tabId, that.tabId)
                && Objects.equals(source, that.source)
                && Objects.equals(searchType, that.searchType)
                && Objects.equals(suggest, that.suggest)
                && Objects.equals(itemDetail, that.itemDetail)
                && Objects.equals(frame, that.frame)
                && Objects.equals(profileSource, that.profileSource)
                && Objects.equals(isShownMessage, that.isShownMessage)
                && Objects.equals(searchConditions, that.searchConditions)
                && Objects.equals(couponId, that.couponId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal instances share a hash code.
        return Objects.hash(tab, tabId, source, searchType, suggest, itemDetail, frame, profileSource, isShownMessage, searchConditions, couponId);
    }

    @Override
    public String toString() {
        return "PascalItemData{" +
                "tab='" + tab + '\'' +
                ", tabId='" + tabId + '\'' +
                ", source='" + source + '\'' +
                ", searchType='" + searchType + '\'' +
                ", suggest='" + suggest + '\'' +
                ", itemDetail=" + itemDetail +
                ", frame='" + frame + '\'' +
                ", profileSource='" + profileSource + '\'' +
                ", isShownMessage='" + isShownMessage + '\'' +
                ", searchConditions='" + searchConditions + '\'' +
                ", couponId=" + couponId +
                '}';
    }
}
