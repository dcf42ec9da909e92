/*
 * Hosts an IntroPagerFragment configured by IntroShippingActivityConfig in a portrait-locked
 * screen. It answers the fragment's callback queries. When the start button is pressed it clears
 * is_first_shipping and finishes with RESULT_OK.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.rensafen.mercari.config.IntroShippingActivityConfig;
import com.rensafen.mercari.fragment.IntroPagerFragment;
import com.rensafen.mercari.util.CommonPrefs;

public class IntroShippingActivity extends BaseActivity implements IntroPagerFragment.IntroPagerFragmentCallback {

    public static Intent createIntent(Context context) {
        return new Intent(context, IntroShippingActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it under the same TAG, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            IntroPagerFragment fragment = IntroPagerFragment.newInstance(new IntroShippingActivityConfig(this));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, IntroShippingActivityConfig.TAG)
                    .commit();
        }
    }

    @Override public boolean showCloseButton() {
        return false;
    }

    @Override
    public boolean isNotNext() {
        return false;
    }

    @Override
    public void onClickStartButton() {
        // The preference is cleared before finish, so the caller sees it updated when RESULT_OK
        // arrives.
        CommonPrefs.putBoolean("is_first_shipping", false);
        setResult(RESULT_OK);
        finish();
    }
}
