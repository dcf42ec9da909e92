/*
 * Binds payment methods on the payment-method selection screen. It splits items between the card
 * list and the other list the same way as the settings screen, and changes the add-button text
 * when there are no cards. It sets result code 9999 on the activity when no method in the stream
 * is marked default.
 */
package com.rensafen.mercari.payment;

import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.activity.PaymentMethodActivity;
import com.rensafen.mercari.models.PaymentMethod;
import com.rensafen.mercari.util.ViewUtils;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class PaymentMethodListView extends PaymentListBase {
    /* package */ PaymentMethodActivity activity;

    public PaymentMethodListView(PaymentMethodActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        ViewUtils.setVisible(otherList, false);
    }

    public void bindPaymentMethods(Observable<PaymentMethod> paymentMethods) {
        creditCardAdapter.clear();
        otherAdapter.clear();

        // isEmpty emits true when no item is default, and onDefaultSelected then sets the result.
        // The stream is subscribed twice, so a cold source runs twice.
        paymentMethods
                .filter(PaymentMethodListView::isDefaultMethod)
                .isEmpty()
                .subscribe(this::onDefaultSelected);
        paymentMethods
                .subscribe(this::categorizeMethod);

        creditCardList.setVisibility(!creditCardAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        activity.setRemoveModeEnabled(!creditCardAdapter.isEmpty());
        addCardButton.setVisibility(creditCardAdapter.getCount() < 5 ? View.VISIBLE : View.GONE);
        TextView addCardButtonText = ((TextView) addCardButton.findViewById(R.id.add_credit_card_text));
        // With no cards the button shows the initial-setup text; otherwise it shows the add text.
        addCardButtonText.setText(creditCardAdapter.isEmpty() ? R.string.PaymentMethodActivity_credit_cards_init :
                R.string.PaymentMethodActivity_add_credit_cards);
        if (otherAdapter.isEmpty()) {
            otherList.setVisibility(View.GONE);
            activity.findViewById(R.id.other_header).setVisibility(View.GONE);
        } else {
            otherList.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.other_header).setVisibility(View.VISIBLE);
        }
        setCount(creditCardAdapter.getCount());

        creditCardAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    private static Boolean isDefaultMethod(PaymentMethod ite) {
        return ite.isDefault();
    }

    private void onDefaultSelected(Boolean isDefault) {
        if (isDefault) {
            activity.setResult(9999);
        }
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
