/*
 * Abstract binding for the customer sanctions check form. It exposes the family name, given name
 * and birth date inputs plus the surrounding text and layout views. The model field is filled by
 * the concrete subclass's setModel and read back through getModel, so callers can reach the form's
 * observable fields after binding.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.CustomerSanctionsCheckModel;

public abstract class CustomerSanctionsCheckBinding extends ViewDataBinding {
    public final TextInputEditText birthDateInput;
    public final TextView bodyText;
    public final FrameLayout container;
    public final LinearLayout firstStep; // Has attribute id=first_step
    public final TextView helpText; // Has attribute id=help_text
    public final TextInputEditText familyNameInput;
    public final TextInputEditText givenNameInput;
    /**
     * Stays null until the subclass's setModel stores a model.
     */
    protected CustomerSanctionsCheckModel model;

    protected CustomerSanctionsCheckBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextInputEditText birthDateInput, TextView bodyText, FrameLayout container, LinearLayout firstStep, TextView helpText, TextInputEditText familyNameInput, TextInputEditText givenNameInput) {
        super(bindingComponent, root, localFieldCount);
        this.birthDateInput = birthDateInput;
        this.bodyText = bodyText;
        this.container = container;
        this.firstStep = firstStep;
        this.helpText = helpText;
        this.familyNameInput = familyNameInput;
        this.givenNameInput = givenNameInput;
    }

    /**
     * Returns the model last stored by setModel, or null if none has been set.
     */
    public CustomerSanctionsCheckModel getModel() {
        return this.model;
    }

    public abstract void setModel(CustomerSanctionsCheckModel model);
}
