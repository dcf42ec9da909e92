/*
 * Abstract holder of the verification code screen's views and of the observable list behind its
 * four code inputs. A subclass pulls the views out of its layout and passes them up once through
 * the constructor. The view fields are final, and list changes only through the abstract setList,
 * so the subclass can also register the list and request a rebind.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensafen.mercari.ui.EditTextWithCustomInput;

abstract public class AuthCodeBindingBase extends ViewDataBinding {

    public final Button completeButton;

    public final EditTextWithCustomInput codeInput1;

    public final EditTextWithCustomInput codeInput2;

    public final EditTextWithCustomInput codeInput3;

    public final EditTextWithCustomInput codeInput4;

    public final TextView bodyText;

    public final TextView header;

    public final TextView phoneConnectionAuthButton;

    public final TextView smsGuide;

    public final TextView smsNotArrive;

    public final TextView smsResendButton;

    public final View toolbar;

    /**
     * Holds the code items read at indices 0–3; getList returns this field directly, and it stays
     * null until setList runs.
     */
    protected android.databinding.ObservableList<Object> list;

    /**
     * The argument named autoCompleteButton is stored in completeButton and toobar in toolbar;
     * localFieldCount goes straight to ViewDataBinding, which uses it for its observable-field
     * slots.
     */
    protected
    AuthCodeBindingBase(android.databinding.DataBindingComponent component, View view,
                        int localFieldCount,
                        Button autoCompleteButton,
                        EditTextWithCustomInput codeInput1,
                        EditTextWithCustomInput codeInput2,
                        EditTextWithCustomInput codeInput3,
                        EditTextWithCustomInput codeInput4,
                        TextView bodyText,
                        TextView header,
                        TextView phoneConnectionAuthButton,
                        TextView smsGuide,
                        TextView smsNotArrive,
                        TextView smsResendButton,
                        View toobar
    ) {
        super(component, view, localFieldCount);
        this.completeButton = autoCompleteButton;
        this.codeInput1 = codeInput1;
        this.codeInput2 = codeInput2;
        this.codeInput3 = codeInput3;
        this.codeInput4 = codeInput4;
        this.bodyText = bodyText;
        this.header = header;
        this.phoneConnectionAuthButton = phoneConnectionAuthButton;
        this.smsGuide = smsGuide;
        this.smsNotArrive = smsNotArrive;
        this.smsResendButton = smsResendButton;
        this.toolbar = toobar;
    }

    public android.databinding.ObservableList<Object> getList() {
        return this.list;
    }

    public abstract void setList(android.databinding.ObservableList<Object> list);
}
