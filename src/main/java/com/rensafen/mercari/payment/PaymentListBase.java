/*
 * Base for the payment-method screens. The constructor finds two ExpandableHeightListViews and the
 * add-card button in the activity and attaches a fresh card adapter and an "other" adapter;
 * subclasses fill these adapters. disableSelection enters a locked mode in which both adapters are
 * checkable, clicks are detached and the add button is hidden. enableSelection reverses this and
 * reattaches the stored click listener.
 */
package com.rensafen.mercari.payment;

import android.view.View;
import android.widget.AdapterView;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.adapter.PaymentMethodAdapter;
import com.rensafen.mercari.adapter.PaymentMethodOtherAdapter;
import com.rensafen.mercari.adapter.PaymentMethodCardAdapter;
import com.rensafen.mercari.models.PaymentMethod;
import com.rensafen.mercari.ui.ExpandableHeightListView;

import java.util.ArrayList;

import uk.mercariapp.mercari.R;

public abstract class PaymentListBase {
    protected ExpandableHeightListView creditCardList;
    protected ExpandableHeightListView otherList;
    protected View addCardButton;

    protected boolean locked = false;

    protected PaymentMethodCardAdapter creditCardAdapter;
    protected PaymentMethodOtherAdapter otherAdapter;

    private AdapterView.OnItemClickListener itemClickListener;

    private BaseActivity activity;

    /**
     * Unchecked cast: a wrong view type only fails where the result is assigned.
     */
    public <T extends View> T findView(int resId) {
        return (T) activity.findViewById(resId);
    }

    /**
     * initViews runs from this constructor, so a subclass override runs before the subclass's own
     * fields are assigned; initLists runs first, so the lists already exist.
     */
    public PaymentListBase(BaseActivity activity) {
        this.activity = activity;
        initLists();
        initViews();
    }

    public void initViews() {
        this.addCardButton = findView(R.id.add_credit_card);
    }

    private void initLists() {
        creditCardList = findView(R.id.credit_card_payment_list);
        // Expanded mode lets each list show all its rows inside the screen's layout.
        creditCardList.setExpanded(true);
        creditCardAdapter = new PaymentMethodCardAdapter(activity, new ArrayList<PaymentMethod>());
        creditCardList.setAdapter(creditCardAdapter);

        otherList = findView(R.id.other_payment_list);
        otherList.setExpanded(true);
        otherAdapter = new PaymentMethodOtherAdapter(activity, new ArrayList<PaymentMethod>());
        otherList.setAdapter(otherAdapter);
    }

    public void setSelectionListener(PaymentMethodAdapter.PaymentMethodSelectListener listener) {
        creditCardAdapter.setListener(listener);
        otherAdapter.setListener(listener);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        otherList.setOnItemClickListener(listener);
        creditCardList.setOnItemClickListener(listener);
        // Stored so that enableSelection can reattach it after disableSelection clears it.
        this.itemClickListener = listener;
    }

    public void disableSelection() {
        locked = true;
        // Locked mode makes rows checkable and disables both lists.
        this.creditCardAdapter.setCheckable(true);
        this.otherAdapter.setCheckable(true);

        this.creditCardList.setOnItemClickListener(null);
        this.creditCardList.setEnabled(false);
        this.otherList.setOnItemClickListener(null);
        this.otherList.setEnabled(false);

        this.addCardButton.setVisibility(View.GONE);
    }

    public void enableSelection() {
        locked = false;
        this.creditCardAdapter.setCheckable(false);
        this.otherAdapter.setCheckable(false);

        this.creditCardList.setOnItemClickListener(itemClickListener);
        this.creditCardList.setEnabled(true);
        this.otherList.setOnItemClickListener(itemClickListener);
        this.otherList.setEnabled(true);
        // Uses the same five-card limit as the subclasses' bind methods.
        addCardButton.setVisibility(creditCardAdapter.getCount() >= 5 ? View.GONE : View.VISIBLE);
    }


    private int count = 0;
    protected void setCount(int count) {
        this.count = count;
    }

}
