/*
 * Carries the tracking context of an item-detail view: source, referer, tab, search type,
 * suggestion input, frame and profile source. Values are set through the chained Builder, copied
 * into the instance by build, and then read through getters or written into an analytics JSON by
 * setAnalyticsData. The instance has no setters after construction. newBuilder also stores each
 * new Builder in a static field, so the most recently created builder is shared class-wide state.
 * The three PascalLog values are kept only for their getters and are not written by
 * setAnalyticsData.
 */
package com.rensafen.mercari.models;

import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemDetailAnalyticsData implements Serializable {
    private static final long serialVersionUID = 99L;

    /**
     * Replaced on every newBuilder call.
     */
    private static Builder builder;
    private String source;
    private String tab;
    private String tabId;
    private String searchType;
    private String searchTypeForPascalLog;
    private String searchCondition;
    private boolean isSuggest;
    private String suggestForPascalLog;
    private String suggestInput;
    private String frame;
    private String profileSource;
    private String referer;

    /**
     * Copies every value out of the builder, so later changes to that builder do not affect this
     * instance.
     */
    private ItemDetailAnalyticsData(Builder builder) {
        tab = builder.tab;
        tabId = builder.tabId;
        source = builder.source;
        searchType = builder.searchType;
        referer = builder.referer;
        suggestInput = builder.suggestInput;
        isSuggest = builder.isSuggest;
        profileSource = builder.profileSource;
        frame = builder.frame;
        searchTypeForPascalLog = builder.searchTypeForPascalLog;
        suggestForPascalLog = builder.suggestForPascalLog;
        searchCondition = builder.searchCondition;
    }

    public static Builder newBuilder() {
        builder = new Builder();
        return builder;
    }

    public String getTab() {
        return tab;
    }

    public String getTabId() {
        return tabId;
    }

    public String getSource() {
        return source;
    }
    public String getSearchType() {
        return searchType;
    }

    public String getReferer() {
        return referer;
    }

    public boolean isSuggest() {
        return isSuggest;
    }

    public String getSuggestInput() {
        return suggestInput;
    }

    public String getFrame() {
        return frame;
    }

    public String getProfileSource() {
        return profileSource;
    }

    public String getSearchTypeForPascalLog() {
        return searchTypeForPascalLog;
    }

    public String getSuggestForPascalLog() {
        return suggestForPascalLog;
    }

    public String getSearchConditionForPascalLog() {
        return searchCondition;
    }

    /**
     * Fills the caller's JSON in place and skips blank values. tr_source prefers source and falls
     * back to referer: source blank and referer "home" give tr_source "home". tr_is_suggest is
     * written as 1 only when true. tr_profile_source is always written, as "other" when blank.
     */
    public void setAnalyticsData(JSONObject analyticsJson) {
        if (!Strings.isBlank(source)) JsonUtils.putOpt(analyticsJson, "tr_source", source);
        else if (!Strings.isBlank(referer)) JsonUtils.putOpt(analyticsJson, "tr_source", referer);
        if (!Strings.isBlank(tab)) JsonUtils.putOpt(analyticsJson, "tr_tab", tab);
        if (!Strings.isBlank(tabId)) JsonUtils.putOpt(analyticsJson, "tr_tab_id", tabId);
        if (!Strings.isBlank(searchType)) JsonUtils.putOpt(analyticsJson, "tr_search_type", searchType);
        if (isSuggest) JsonUtils.putOpt(analyticsJson, "tr_is_suggest", 1);
        if (!Strings.isBlank(suggestInput)) JsonUtils.putOpt(analyticsJson, "tr_suggest_input", suggestInput);
        JsonUtils.putOpt(analyticsJson, "tr_profile_source", (Strings.isBlank(profileSource) ? "other" : profileSource));
        if (!Strings.isBlank(frame)) JsonUtils.putOpt(analyticsJson, "tr_frame", frame);
    }

    /**
     * Each setter returns the builder for chaining. Fields left unset stay null, or false for
     * isSuggest.
     */
    public static class Builder {
        private String source;
        private String tab;
        private String tabId;
        private String searchType;
        private boolean isSuggest;
        private String suggestInput;
        private String referer;
        private String profileSource;
        private String frame;
        private String searchTypeForPascalLog;
        private String suggestForPascalLog;
        private String searchCondition;

        public Builder setTab(String aTab) {
            tab = aTab;
            return this;
        }

        public Builder setTabId(String aTabId) {
            tabId = aTabId;
            return this;
        }

        public Builder setSource(String aSource) {
            source = aSource;
            return this;
        }

        public Builder setSearchType(String aSearchType) {
            searchType = aSearchType;
            return this;
        }

        public Builder setReferer(String aReferer) {
            referer = aReferer;
            return this;
        }

        public Builder setSuggestInput(String aSuggestInput) {
            suggestInput = aSuggestInput;
            return this;
        }

        public Builder setSuggest(boolean is) {
            isSuggest = is;
            return this;
        }

        public Builder setProfileSource(String profileSource) {
            this.profileSource = profileSource;
            return this;
        }

        public Builder setFrame(String frame) {
            this.frame = frame;
            return this;
        }

        public Builder setSearchTypeForPascalLog(String s) {
            this.searchTypeForPascalLog = s;
            return this;
        }

        public Builder setSuggestForPascalLog(String s) {
            this.suggestForPascalLog = s;
            return this;
        }

        public Builder setSearchConditionForPascalLog(String s) {
            searchCondition = s;
            return this;
        }

        /**
         * Each call creates a fresh instance from the current values, so one builder can produce
         * several snapshots.
         */
        public ItemDetailAnalyticsData build() {
            return new ItemDetailAnalyticsData(this);
        }
    }
}
