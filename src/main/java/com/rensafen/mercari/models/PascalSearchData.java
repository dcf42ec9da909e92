/*
 * Serializable holder for search context: search type, suggest text, tab, frame, where the search
 * came from and two flags. It has only getters and setters, so strings stay null and flags false
 * until a caller sets them.
 */
package com.rensafen.mercari.models;

import java.io.Serializable;

public class PascalSearchData implements Serializable {
    private String pascalSearchType;
    private String pascalSuggest;
    private String tab;
    private String tabId;
    private String frame;
    /**
     * The boolean isSuggest and the string pascalSuggest are stored independently; nothing keeps
     * them in step.
     */
    private boolean isSuggest;
    private String searchFrom;
    /**
     * Stays false unless setTappedSearchBar is called, since the no-arg constructor sets nothing.
     */
    private boolean isTappedSearchBar;

    public PascalSearchData() {
    }

    public String getPascalSearchType() {
        return pascalSearchType;
    }

    public void setPascalSearchType(String pascalSearchType) {
        this.pascalSearchType = pascalSearchType;
    }

    public String getPascalSuggest() {
        return pascalSuggest;
    }

    public void setPascalSuggest(String pascalSuggest) {
        this.pascalSuggest = pascalSuggest;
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

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public boolean isSuggest() {
        return isSuggest;
    }

    public void setSuggest(boolean suggest) {
        isSuggest = suggest;
    }

    public String getSearchFrom() {
        return searchFrom;
    }

    public void setSearchFrom(String searchFrom) {
        this.searchFrom = searchFrom;
    }

    public boolean isTappedSearchBar() {
        return isTappedSearchBar;
    }

    public void setTappedSearchBar(boolean tappedSearchBar) {
        isTappedSearchBar = tappedSearchBar;
    }
}
