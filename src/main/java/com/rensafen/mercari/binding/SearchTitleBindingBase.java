/*
 * Exposes the header's title TextView as a public final field and holds the MoreViewHolder handler
 * whose setter SearchTitleBinding implements; the constructor only stores the view it is given.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter;

public abstract class SearchTitleBindingBase extends ViewDataBinding {
    protected SearchKeyWordAdapter.MoreViewHolder mHandler;
    public final TextView title;

    protected SearchTitleBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
    }
    public abstract void setHandler(SearchKeyWordAdapter.MoreViewHolder Handler);

}
