/*
 * Holds the title, the subtitle and the SavedViewHolder that KeywordDetailPopupBinding reads when
 * it rebinds, and declares setTitle and setHandler for it to implement; subtitle is a protected
 * field with no declared setter.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter;

public abstract class KeywordPopupBindingBase extends ViewDataBinding {
    protected String title;
    protected String subtitle;
    protected SearchKeyWordAdapter.SavedViewHolder mHandler;

    protected KeywordPopupBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
    public abstract void setTitle(String Title);
    public abstract void setHandler(SearchKeyWordAdapter.SavedViewHolder Handler);

}
