/*
 * A search list row exposes its view type and an untyped payload whose class depends on the
 * implementation.
 */
package com.rensafen.mercari.mvvm.search.item;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;

public interface SearchListItem {
    ViewType getViewType();
    Object getPayload();
}
