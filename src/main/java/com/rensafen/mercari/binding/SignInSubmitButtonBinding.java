/*
 * Abstract binding for the submit sign-in button layout with one FrameLayout container, which the
 * concrete subclass shows, hides and wires for clicks from a SignInViewModel given to setModel.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;

import com.rensafen.mercari.mvvm.signin.SignInViewModel;

public abstract class SignInSubmitButtonBinding extends ViewDataBinding {
    public final FrameLayout container;
    protected SignInViewModel model;

    protected SignInSubmitButtonBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }

    public abstract void setModel(SignInViewModel model);
}
