/*
 * Abstract base that declares one String variable, text, and an abstract setText for a subclass
 * such as TextBinding to implement.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class TextBaseBinding extends ViewDataBinding {
    // variables
    protected String text;

    protected TextBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setText(String text);

}
