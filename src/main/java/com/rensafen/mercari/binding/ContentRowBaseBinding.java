package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a row's three text views, its link and their layout as public finals. The concrete binding supplies
 * the mapped views and its observable slot count.
 */
public abstract class ContentRowBaseBinding extends ViewDataBinding {
    public final TextView primaryText;
    public final LinearLayout contentLayout;
    public final TextView secondaryText;
    public final TextView tertiaryText;
    public final TextView linkButton;

    protected ContentRowBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , TextView primaryText
            , LinearLayout contentLayout
            , TextView secondaryText
            , TextView tertiaryText
            , TextView linkButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.primaryText = primaryText;
        this.contentLayout = contentLayout;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.linkButton = linkButton;
    }
}
