/*
 * Abstract holder for the bank account form's views, each assigned once from a constructor
 * argument and exposed as a public final field. The arguments arrive in the alphabetical order of
 * the fields: name input, number input, button, the three sort code inputs, then the toolbar.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public abstract class BankAccountBindingBase extends ViewDataBinding {

    public final EditText accountNameInput;

    public final EditText accountNumberInput;

    public final Button nextButton;

    public final EditText sortCode1Input;

    public final EditText sortCode2Input;

    public final EditText sortCode3Input;

    public final android.view.View toolbar;

    /**
     * localFieldCount goes straight to ViewDataBinding; the subclass passes 0.
     */
    protected
    BankAccountBindingBase(android.databinding.DataBindingComponent component, View view,
                           int localFieldCount,
                           EditText accountNameInput,
                           EditText accountNumberInput,
                           Button nextButton,
                           EditText sortCodeInput1,
                           EditText sortCodeInput2,
                           EditText sortCodeInput3,
                           View toolbar) {
        super(component, view, localFieldCount);
        this.accountNameInput = accountNameInput;
        this.accountNumberInput = accountNumberInput;
        this.nextButton = nextButton;
        this.sortCode1Input = sortCodeInput1;
        this.sortCode2Input = sortCodeInput2;
        this.sortCode3Input = sortCodeInput3;
        this.toolbar = toolbar;
    }

}
