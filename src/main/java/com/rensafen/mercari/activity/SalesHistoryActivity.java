/*
 * Displays the sales history layout; onCreate only sets the content view, so everything shown
 * comes from that layout.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;

import uk.mercariapp.mercari.R;

/**
 * <p>売上履歴の表示画面</p>
 *
 */
public class SalesHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sales_history);
    }
}
