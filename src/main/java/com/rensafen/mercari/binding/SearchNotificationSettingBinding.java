/*
 * Abstract binding for the saved-search notification settings screen. It exposes the email and
 * push switches, the frequency group with its three radio buttons, the search name input and the
 * help text. It also holds the SearchNotificationModel that the concrete subclass applies through
 * setModel to drive those views.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchNotificationModel;

public abstract class SearchNotificationSettingBinding extends ViewDataBinding {
    public final SwitchCompat emailSwitch;
    public final LinearLayout emailTurnSwitchLayout; // Has attribute id=email_turn_switch_layout
    public final SwitchCompat pushSwitch;
    public final LinearLayout pushTurnSwitchLayout; // Has attribute id=push_turn_switch_layout
    public final LinearLayout frequencyLayout;
    public final RadioGroup frequencyGroup;
    public final RadioButton frequencyHighRadio; // Has attribute id=search_frequency_high
    public final RadioButton frequencyLowRadio; // Has attribute id=search_frequency_low
    public final RadioButton frequencyMediumRadio; // Has attribute id=search_frequency_medium
    public final EditText searchNameInput;
    public final TextView helpText;
    /**
     * Null until the subclass's setModel stores a model.
     */
    protected SearchNotificationModel model;

    /**
     * The three radio buttons are taken in the order high, low, medium, so callers must pass them
     * in exactly that order.
     */
    protected SearchNotificationSettingBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, SwitchCompat emailSwitch, LinearLayout emailTurnSwitchLayout, SwitchCompat pushSwitch, LinearLayout pushTurnSwitchLayout, LinearLayout frequencyLayout, RadioGroup frequencyGroup, RadioButton frequencyHighRadio, RadioButton frequencyLowRadio, RadioButton frequencyMediumRadio, EditText searchNameInput, TextView helpText) {
        super(bindingComponent, root, localFieldCount);
        this.emailSwitch = emailSwitch;
        this.emailTurnSwitchLayout = emailTurnSwitchLayout;
        this.pushSwitch = pushSwitch;
        this.pushTurnSwitchLayout = pushTurnSwitchLayout;
        this.frequencyLayout = frequencyLayout;
        this.frequencyGroup = frequencyGroup;
        this.frequencyHighRadio = frequencyHighRadio;
        this.frequencyLowRadio = frequencyLowRadio;
        this.frequencyMediumRadio = frequencyMediumRadio;
        this.searchNameInput = searchNameInput;
        this.helpText = helpText;
    }

    public abstract void setModel(SearchNotificationModel model);
}
