/*
 * Shows the point history layout, with no logic of its own beyond BaseActivity.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;

import uk.mercariapp.mercari.R;

public class PointHistoryActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);
    }
}
