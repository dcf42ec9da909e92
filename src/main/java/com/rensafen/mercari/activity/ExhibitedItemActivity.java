package com.rensafen.mercari.activity;

import android.os.Bundle;

import uk.mercariapp.mercari.R;

/**
 * Shows the exhibited item layout and holds no logic of its own.
 */
public class ExhibitedItemActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibited_item);
    }
}
