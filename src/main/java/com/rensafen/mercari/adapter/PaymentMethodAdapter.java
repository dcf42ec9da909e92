/*
 * Base list adapter for payment method rows. It inflates one row layout per view and caches the
 * row's child views in a holder stored as the view's tag, and each subclass binds a PaymentMethod
 * into that holder. The checkable flag and the selection listener are kept here for subclasses to
 * use, and changing checkable redraws every row.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensafen.mercari.models.PaymentMethod;

import java.util.List;

import uk.mercariapp.mercari.R;

public abstract class PaymentMethodAdapter extends InflatingArrayAdapter<PaymentMethod> {
    /**
     * Starts false in the constructor; subclasses read it when binding rows.
     */
    protected Boolean checkable;
    protected PaymentMethodSelectListener listener;

    public PaymentMethodAdapter(Context ctx, List<PaymentMethod> methods) {
        super(ctx, methods);
        checkable = false;
    }

    public void setListener(PaymentMethodSelectListener listener) {
        this.listener = listener;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // Redraws all rows so that bound views pick up the new checkable value.
        notifyDataSetChanged();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // Inflated without a parent, so the row is not attached here; the list attaches it later.
        View vw = inflater.inflate(R.layout.row_payment_method, null);
        vw.setTag(new PaymentMethodViewHolder(vw));
        return vw;
    }

    @Override
    public abstract void bindView(PaymentMethod method, int position, View view);

    public interface PaymentMethodSelectListener {
        void onSelected(String type, String id);
    }

    protected static class PaymentMethodViewHolder {
        TextView nameView;
        RadioButton radioButton;
        ImageView removeButton;

        PaymentMethodViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.payment_method_tv);
            radioButton = (RadioButton) v.findViewById(R.id.default_check);
            removeButton = (ImageView) v.findViewById(R.id.button_remove);
        }
    }
}
