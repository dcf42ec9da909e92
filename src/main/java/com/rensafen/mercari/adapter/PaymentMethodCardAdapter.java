/*
 * Binds payment methods into rows, using the holder, checkable flag and listener it inherits from
 * PaymentMethodAdapter. Card methods show the card's display text and image; any other method
 * shows a blank name and no icon. When checkable, the remove button reports the row's method and
 * card sequence number to the listener.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.View;

import com.rensafen.mercari.models.PaymentMethod;
import com.rensafen.mercari.models.creditcard.CreditCard;

import java.util.List;

public class PaymentMethodCardAdapter extends PaymentMethodAdapter {

    public PaymentMethodCardAdapter(Context context, List<PaymentMethod> methods) {
        super(context, methods);
    }

    @Override
    public void bindView(PaymentMethod item, int position, View convertView) {
        final String method = item.getMethod();
        final PaymentMethodViewHolder holder = (PaymentMethodViewHolder) convertView.getTag();
        // Final so the click lambda can capture it; null for any method other than card.
        final String rawCardSequenceNo;

        if ("card".equals(method)) {
            CreditCard card = CreditCard.convertToCreditCard(item);
            rawCardSequenceNo = item.getCardSequenceNo();
            String displayText = card.getDisplayCard(convertView.getContext());
            holder.nameView.setText(displayText);
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(card.getImageResource(), 0, 0, 0);
        } else {
            rawCardSequenceNo = null;

            holder.nameView.setText("");
            // Cleared explicitly so a reused card row loses its text and icon.
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.radioButton.setChecked(item.isDefault());

        if (checkable) {
            holder.removeButton.setVisibility(View.VISIBLE);

            final PaymentMethodCardAdapter adapter = this;

            // Captures this row's values at bind time, so a recycled view reports the item it now
            // shows.
            holder.removeButton.setOnClickListener(v -> adapter.onCardClick(method, rawCardSequenceNo, v));
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }
    }

    private void onCardClick(String method, String rawCardSequenceNo, View v) {
        if (listener != null) {
            listener.onSelected(method, rawCardSequenceNo);
        }
    }

}
