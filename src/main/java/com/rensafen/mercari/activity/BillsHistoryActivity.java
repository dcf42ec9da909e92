/*
 * Plain screen that shows the bills history layout; createBillsHistoryIntent builds the explicit
 * intent that opens it.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uk.mercariapp.mercari.R;

public class BillsHistoryActivity extends BaseActivity {

    public static Intent createBillsHistoryIntent(Context context) {
        return new Intent(context, BillsHistoryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_history);
    }
}
