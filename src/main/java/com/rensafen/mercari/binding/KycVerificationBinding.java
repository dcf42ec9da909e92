/*
 * Holds public references to the eleven views of a form layout, together with the
 * KycVerificationModel shown in it. A concrete subclass must implement setKycVerificationModel,
 * and the getter returns the protected field, which is null until something assigns it.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.KycVerificationModel;

public abstract class KycVerificationBinding extends ViewDataBinding {

    public final EditText addressEdit;
    public final EditText birthdayEdit;
    public final Button submitButton;
    public final EditText lastNameEdit;
    public final LinearLayout formLayout;
    public final EditText phoneEdit;
    public final EditText postalCodeEdit;
    public final EditText cityEdit;
    public final TextView errorText;
    public final EditText firstNameEdit;
    public final View bottomSpacer;

    protected KycVerificationModel kycVerificationModel;

    /**
     * The view parameters come in a different order from the field declarations, so a subclass
     * must pass them in this parameter order: firstNameEdit first and bottomSpacer last.
     */
    protected KycVerificationBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                     EditText firstNameEdit, EditText lastNameEdit, EditText addressEdit,
                                     EditText postalCodeEdit, EditText cityEdit,
                                     TextView errorText, EditText phoneEdit, LinearLayout formLayout, EditText birthdayEdit, Button submitButton, View bottomSpacer) {
        super(bindingComponent, root, localFieldCount);
        this.firstNameEdit = firstNameEdit;
        this.lastNameEdit = lastNameEdit;
        this.addressEdit = addressEdit;
        this.postalCodeEdit = postalCodeEdit;
        this.cityEdit = cityEdit;
        this.errorText = errorText;
        this.phoneEdit = phoneEdit;
        this.formLayout = formLayout;
        this.birthdayEdit = birthdayEdit;
        this.submitButton = submitButton;
        this.bottomSpacer = bottomSpacer;
    }

    public KycVerificationModel getKycVerificationModel() {
        return kycVerificationModel;
    }

    /**
     * Subclasses decide how a newly set model updates the views; this class only stores and
     * returns the field.
     */
    public abstract void setKycVerificationModel(KycVerificationModel kycVerificationModel);
}
