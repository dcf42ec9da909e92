/*
 * Holds the views of an address form as public final fields that the constructor fills once and
 * callers read directly: first and last name, two address lines, city and zip code edit fields, an
 * error text, a save button, a divider and two layout containers. A concrete subclass supplies
 * setDestination and binds the Destination. The rebind cycle comes from the data binding library's
 * ViewDataBinding, which this class extends without adding logic.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.Destination;

public abstract class DestinationFormBaseBinding extends ViewDataBinding {
    public final EditText address1Edit;
    public final EditText address2Edit;
    public final LinearLayout formLayout;
    public final EditText cityEdit;
    public final EditText lastNameEdit;
    public final EditText firstNameEdit;
    public final LinearLayout buttonLayout;
    public final TextView errorText;
    public final Button saveButton;
    public final View divider;
    public final EditText zipCodeEdit;

    // variables
    protected Destination destination;

    /**
     * The component, root view and local field count go straight to ViewDataBinding, and each
     * remaining argument is stored in its field. Callers must pass the views in this exact order,
     * because seven of them are EditTexts and a swap would still compile.
     */
    protected DestinationFormBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , EditText address1Edit
            , EditText address2Edit
            , LinearLayout formLayout
            , EditText cityEdit
            , EditText lastNameEdit
            , EditText firstNameEdit
            , LinearLayout buttonLayout
            , TextView errorText
            , Button saveButton
            , View divider
            , EditText zipCodeEdit
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.address1Edit = address1Edit;
        this.address2Edit = address2Edit;
        this.formLayout = formLayout;
        this.cityEdit = cityEdit;
        this.lastNameEdit = lastNameEdit;
        this.firstNameEdit = firstNameEdit;
        this.buttonLayout = buttonLayout;
        this.errorText = errorText;
        this.saveButton = saveButton;
        this.divider = divider;
        this.zipCodeEdit = zipCodeEdit;
    }

    public abstract void setDestination(Destination Destination);

}
