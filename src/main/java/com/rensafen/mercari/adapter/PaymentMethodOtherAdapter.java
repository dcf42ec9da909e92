/*
 * Binds payment-method rows, reusing the PaymentMethodViewHolder already stored as the view tag
 * and checking the radio button of the default method. Each row is first reset to show no icon.
 * The one method string matched here then gets its own label and icon, and its remove button is
 * hidden.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.View;

import com.rensafen.mercari.models.PaymentMethod;

import java.util.List;

import uk.mercariapp.mercari.R;

/**
 * Adapter for rendering payment methods. PayPal entries hide the remove button.
 *
 */
public class PaymentMethodOtherAdapter extends PaymentMethodAdapter {

    private String selectedCardSequenceNo;

    public PaymentMethodOtherAdapter(Context context, List<PaymentMethod> entries) {
        super(context, entries);
    }

    @Override
    public void bindView(PaymentMethod method, int position, View view) {
        String sequenceNo = method.getCardSequenceNo();
        String methodStr = method.getMethod();
        PaymentMethodViewHolder vh = (PaymentMethodViewHolder) view.getTag();

        vh.radioButton.setChecked(method.isDefault());

        // Clearing the icon first keeps a recycled row from showing an icon from an earlier
        // binding.
        vh.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if ("adyen_paypal".equals(methodStr)) {
            // Records the sequence number of the matched method; bindView never reads it back.
            selectedCardSequenceNo = sequenceNo;
            vh.nameView.setText(R.string.paypal);
            vh.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.creditcard_paypal, 0, 0, 0);
            vh.removeButton.setVisibility(View.GONE);
        }
    }

}
