/*
 * A list row whose view type is chosen by the caller and which carries no data: getPayload always
 * returns null, so renderers must not read a payload from it.
 */
package com.rensafen.mercari.mvvm.search.item;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;

public class BlankItem implements SearchListItem {
    private ViewType viewType;

    public BlankItem(ViewType viewType) {
        this.viewType = viewType;
    }

    @Override
    public ViewType getViewType() {
        return viewType;
    }

    @Override
    public Object getPayload() {
        return null;
    }
}
