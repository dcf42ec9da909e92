/*
 * Holds the TrendViewHolder handler and the SearchSection item that SearchRowBinding reads when it
 * rebinds, and declares the setters that SearchRowBinding implements to store them and mark a
 * dirty bit.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter;
import com.rensafen.mercari.models.search.SearchSection;

public abstract class SearchRowBindingBase extends ViewDataBinding {
    protected SearchKeyWordAdapter.TrendViewHolder mHandler;
    protected SearchSection mItem;

    protected SearchRowBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
    public abstract void setHandler(SearchKeyWordAdapter.TrendViewHolder Handler);
    public abstract void setItem(SearchSection Item);

}
