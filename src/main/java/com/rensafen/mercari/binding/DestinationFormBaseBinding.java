package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.Destination;

/**
 * Holds the destination form views and a Destination set through setDestination.
 */
public abstract class DestinationFormBaseBinding extends ViewDataBinding {
    public final EditText firstNameEdit;
    public final EditText lastNameEdit;
    public final LinearLayout formLayout;
    public final EditText cityEdit;
    public final EditText stateEdit;
    public final EditText zipEdit;
    public final LinearLayout buttonLayout;
    public final TextView errorText;
    public final Button saveButton;
    /**
     * divider is typed as a plain View, so only View methods are available on it.
     */
    public final View divider;
    public final EditText phoneEdit;

    // variables
    protected Destination destination;

    protected DestinationFormBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , EditText firstNameEdit
            , EditText lastNameEdit
            , LinearLayout formLayout
            , EditText cityEdit
            , EditText stateEdit
            , EditText zipEdit
            , LinearLayout buttonLayout
            , TextView errorText
            , Button saveButton
            , View divider
            , EditText phoneEdit
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstNameEdit = firstNameEdit;
        this.lastNameEdit = lastNameEdit;
        this.formLayout = formLayout;
        this.cityEdit = cityEdit;
        this.stateEdit = stateEdit;
        this.zipEdit = zipEdit;
        this.buttonLayout = buttonLayout;
        this.errorText = errorText;
        this.saveButton = saveButton;
        this.divider = divider;
        this.phoneEdit = phoneEdit;
    }

    /**
     * Implementations receive the Destination kept in destination.
     */
    public abstract void setDestination(Destination Destination);

}
