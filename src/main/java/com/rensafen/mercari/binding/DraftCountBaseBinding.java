/*
 * Abstract data binding base with one TextView, draftNumText, which the constructor stores after
 * handing the component, root view and local field count to ViewDataBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

public abstract class DraftCountBaseBinding extends ViewDataBinding {
    public final TextView draftNumText;

    protected DraftCountBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , TextView draftNumText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.draftNumText = draftNumText;
    }
}
