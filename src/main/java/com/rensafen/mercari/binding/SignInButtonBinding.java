/*
 * Abstract binding for a sign-in button layout with a single FrameLayout container, which the
 * concrete subclass controls from a SignInViewModel passed to setModel.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;

import com.rensafen.mercari.mvvm.signin.SignInViewModel;

public abstract class SignInButtonBinding extends ViewDataBinding {
    public final FrameLayout container;
    protected SignInViewModel model;

    protected SignInButtonBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }

    public abstract void setModel(SignInViewModel model);
}
