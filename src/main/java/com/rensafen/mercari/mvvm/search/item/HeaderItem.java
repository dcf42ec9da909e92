/*
 * A section title row that pairs a caller-chosen view type with an int resource id; getPayload
 * returns that id boxed as an Integer, so a renderer casts the payload to Integer.
 */
package com.rensafen.mercari.mvvm.search.item;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;

public class HeaderItem implements SearchListItem {
    private ViewType viewType;
    private int titleRes;

    @Override
    public Object getPayload() {
        return getTitleRes();
    }

    public HeaderItem(ViewType viewType, int titleRes) {
        this.viewType = viewType;
        this.titleRes = titleRes;
    }

    @Override
    public ViewType getViewType() {
        return viewType;
    }

    public Integer getTitleRes() {
        return titleRes;
    }
}
