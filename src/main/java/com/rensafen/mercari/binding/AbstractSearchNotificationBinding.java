/*
 * Declares the views of a search notification settings layout, together with the click listener
 * and notification model they are bound to. The views are two switches with their areas, a
 * three-option radio group, a text input, a submit button, a status text and a separator. The
 * constructor stores the views, and concrete subclasses must implement the two setters that supply
 * the listener and the model.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchNotificationModel;

public abstract class AbstractSearchNotificationBinding extends ViewDataBinding {
    public final SwitchCompat enableSwitch;
    public final LinearLayout enableArea;
    public final SwitchCompat emailSwitch;
    public final LinearLayout emailArea;
    public final RadioGroup frequencyGroup;
    public final LinearLayout frequencyArea;
    public final RadioButton optionOneButton;
    public final RadioButton optionTwoButton;
    public final RadioButton optionThreeButton;
    public final EditText inputEdit;
    public final Button submitButton;
    public final TextView statusText;
    public final View separator;
    /**
     * Protected so a subclass can read the listener when wiring click handlers; nothing in this
     * class assigns it.
     */
    protected View.OnClickListener clickListener;
    /**
     * Model a subclass reads when filling the views; this class leaves it null.
     */
    protected SearchNotificationModel notification;

    /**
     * Stores every view argument in its final field after the base constructor has run; the views
     * are not checked for null.
     */
    protected AbstractSearchNotificationBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , SwitchCompat enableSwitch
        , LinearLayout enableArea
        , SwitchCompat emailSwitch
        , LinearLayout emailArea
        , RadioGroup frequencyGroup
        , LinearLayout frequencyArea
        , RadioButton optionOneButton
        , RadioButton optionTwoButton
        , RadioButton optionThreeButton
        , EditText inputEdit
        , Button submitButton
        , TextView statusText
        , View separator
        ) {
        super(bindingComponent, root, localFieldCount);
        this.enableSwitch = enableSwitch;
        this.enableArea = enableArea;
        this.emailSwitch = emailSwitch;
        this.emailArea = emailArea;
        this.frequencyGroup = frequencyGroup;
        this.frequencyArea = frequencyArea;
        this.optionOneButton = optionOneButton;
        this.optionTwoButton = optionTwoButton;
        this.optionThreeButton = optionThreeButton;
        this.inputEdit = inputEdit;
        this.submitButton = submitButton;
        this.statusText = statusText;
        this.separator = separator;
    }
    /**
     * Left abstract, so each concrete binding decides how a new listener reaches the views.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);

    /**
     * Left abstract like the listener setter; the concrete binding defines when a new model is
     * applied.
     */
    public abstract void setNotification(SearchNotificationModel notification);

}
