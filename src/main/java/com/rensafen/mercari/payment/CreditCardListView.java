/*
 * Fills the card-settings screen's two lists from a stream of PaymentMethods: "card" items go to
 * the card list, "adyen_paypal" items go to the other list, and any other type is dropped. It then
 * sets visibility and remove mode from the results.
 */
package com.rensafen.mercari.payment;

import android.view.View;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.SettingCreditCardActivity;
import com.rensafen.mercari.models.PaymentMethod;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class CreditCardListView extends PaymentListBase {
    /* package */ SettingCreditCardActivity activity;

    public CreditCardListView(BaseActivity activity) {
        super(activity);
        // The cast requires a SettingCreditCardActivity; any other activity throws
        // ClassCastException.
        this.activity = (SettingCreditCardActivity) activity;
    }

    public void bindPaymentMethods(Observable<PaymentMethod> paymentMethods) {
        creditCardAdapter.clear();
        otherAdapter.clear();

        // The counts read below reflect the items only if the observable emits before subscribe
        // returns.
        paymentMethods.subscribe(this::categorizeMethod);

        this.creditCardList.setVisibility(creditCardAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        if (otherAdapter.isEmpty()) {
            otherList.setVisibility(View.GONE);
            activity.findViewById(R.id.other_header).setVisibility(View.GONE);
        } else {
            otherList.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.other_header).setVisibility(View.VISIBLE);
        }
        activity.updateRemoveMode(!creditCardAdapter.isEmpty());
        // At five or more cards the add button is hidden.
        this.addCardButton.setVisibility(creditCardAdapter.getCount() >= 5 ? View.GONE : View.VISIBLE);
        setCount(creditCardAdapter.getCount());

        creditCardAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    private void categorizeMethod(PaymentMethod item) {
        String type = item.getMethod();
        if ("card".equals(type)) {
            creditCardAdapter.add(item);
        } else if ("adyen_paypal".equals(type)) {
            otherAdapter.add(item);
        }
    }
}
