/*
 * Abstract base for a search keyword row binding that declares three variables, a
 * HistoryViewHolder item, a query and a hint, each with an abstract setter for a subclass to
 * implement; it holds no views.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter;

public abstract class SearchKeywordBaseBinding extends ViewDataBinding {

    // variables
    protected SearchKeyWordAdapter.HistoryViewHolder item;

    protected SearchKeywordBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setSearchItem(SearchKeyWordAdapter.HistoryViewHolder SearchItem);

    protected String query;

    public abstract void setQuery(String query);

    protected String hint;

    public abstract void setHint(String hint);

}
