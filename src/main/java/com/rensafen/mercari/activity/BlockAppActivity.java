package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

/**
 * The last stage of the app's shutdown: it says the app has closed and leads nowhere.
 */
public class BlockAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final int padding = getResources().getDimensionPixelSize(R.dimen.modal_padding);
        layout.setPadding(padding, padding, padding, padding);
        final TextView title = new TextView(this);
        title.setText(R.string.block_app_title);
        title.setTextSize(20);
        final TextView message = new TextView(this);
        message.setText(R.string.block_app_message);
        layout.addView(title);
        layout.addView(message);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
