package com.rensafen.mercari.activity;

import android.os.Bundle;

import uk.mercariapp.mercari.R;

/**
 * Shows the exhibited item layout and holds no logic of its own.
 * It extends ExhibitLaunchableActivity because its tab pager fragment (a ShowCameraFragment)
 * starts a listing from its camera button and needs a host that can.
 */
public class ExhibitedItemActivity extends ExhibitLaunchableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibited_item);
    }
}
