/*
 * Abstract base for the sign-in screen binding. It keeps nine views and two included bindings as
 * public final fields and holds the SignInViewModel that setViewModel implementations store. It
 * also offers static bind methods for an already inflated fragment_sign_in view; the concrete
 * binding they return is produced by the data binding library.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.signin.SignInViewModel;
import com.rensafen.mercari.ui.EditTextWithAutoFillCallback;

import uk.mercariapp.mercari.R;

public abstract class SignInBinding extends ViewDataBinding {

    public final TextView titleText;

    public final EditTextWithAutoFillCallback emailEdit;

    public final LinearLayout buttonContainer;

    public final TextView descriptionText;

    public final ImageView logoImage;

    public final SignInButtonBinding termsInclude;

    public final SignInSubmitButtonBinding socialInclude;

    public final Button signInButton;

    public final EditTextWithAutoFillCallback passwordEdit;

    public final ProgressBar progressBar;

    public final TextView registerText;

    protected SignInViewModel viewModel;

    protected SignInBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView titleText, EditTextWithAutoFillCallback emailEdit, LinearLayout buttonContainer
            , TextView descriptionText, ImageView logoImage, SignInButtonBinding termsInclude
            , SignInSubmitButtonBinding socialInclude, Button signInButton, EditTextWithAutoFillCallback passwordEdit
            , ProgressBar progressBar, TextView registerText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.emailEdit = emailEdit;
        this.buttonContainer = buttonContainer;
        this.descriptionText = descriptionText;
        this.logoImage = logoImage;
        this.termsInclude = termsInclude;
        // Links each include to this binding as its container, which the data binding library uses
        // to route the include's rebind requests through this binding.
        setContainedBinding(this.termsInclude);
        this.socialInclude = socialInclude;
        setContainedBinding(this.socialInclude);
        this.signInButton = signInButton;
        this.passwordEdit = passwordEdit;
        this.progressBar = progressBar;
        this.registerText = registerText;
    }

    public static SignInBinding bind(View view) {
        // Uses the default DataBindingComponent set through DataBindingUtil, which is null if none
        // was set.
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    public static SignInBinding bindWithComponent(View root, DataBindingComponent bindingComponent) {
        // The result is cast to SignInBinding, so a binding of another type fails the cast with
        // ClassCastException.
        return (SignInBinding) bind(bindingComponent, root, R.layout.fragment_sign_in);
    }

    public abstract void setViewModel(SignInViewModel viewModel);

}
