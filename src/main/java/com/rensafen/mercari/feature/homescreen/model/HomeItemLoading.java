package com.rensafen.mercari.feature.homescreen.model;

/**
 * The size filter header at the top of the feed. Its title says whether a filter is selected.
 */
public class HomeItemLoading extends FeedElement {
    private int titleResId;

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleRes(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    public int getViewType() {
        return 6;
    }
}
