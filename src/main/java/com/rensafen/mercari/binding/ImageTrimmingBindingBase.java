/*
 * Abstract holder that exposes the image trimming screen's two buttons, two frame layouts and
 * toolbar as public final fields, set once from constructor arguments in the order cancel, done,
 * frame, toolbar, trimming.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class ImageTrimmingBindingBase extends ViewDataBinding {

    public final Button cancelButton;

    public final Button doneButton;

    public final FrameLayout frameLayout;

    public final android.view.View toolbar;

    public final FrameLayout trimmingLayout;

    /**
     * localFieldCount goes straight to ViewDataBinding; the subclass passes 0.
     */
    protected
    ImageTrimmingBindingBase(android.databinding.DataBindingComponent component, View view,
                             int localFieldCount,
                             Button cancelButton,
                             Button doneButton,
                             FrameLayout frameLayout,
                             View toolbar,
                             FrameLayout trimmingLayout) {
        super(component, view, localFieldCount);
        this.cancelButton = cancelButton;
        this.doneButton = doneButton;
        this.frameLayout = frameLayout;
        this.toolbar = toolbar;
        this.trimmingLayout = trimmingLayout;
    }

}
