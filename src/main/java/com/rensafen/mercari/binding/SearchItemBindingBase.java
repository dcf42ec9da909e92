/*
 * Holds the SuggestionViewHolder handler and the SearchSection item that SearchItemBinding reads
 * on each rebind, and declares the two setters that SearchItemBinding implements to store them and
 * mark a dirty bit.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.rensafen.mercari.adapter.SearchSuggestionAdapter;
import com.rensafen.mercari.models.search.SearchSection;

public abstract class SearchItemBindingBase extends ViewDataBinding {
    protected SearchSuggestionAdapter.SuggestionViewHolder mHandler;
    protected SearchSection mItem;

    protected SearchItemBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
    public abstract void setHandler(SearchSuggestionAdapter.SuggestionViewHolder Handler);
    public abstract void setItem(SearchSection Item);

}
