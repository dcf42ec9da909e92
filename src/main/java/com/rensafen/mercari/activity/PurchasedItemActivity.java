package com.rensafen.mercari.activity;

import android.os.Bundle;

import uk.mercariapp.mercari.R;

/**
 * Only inflates activity_purchased_item.
 */
public class PurchasedItemActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchased_item);

    }

}
