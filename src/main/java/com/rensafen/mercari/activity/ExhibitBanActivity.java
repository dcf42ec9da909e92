package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * Shown when the server refuses a listing: the reason comes in the "message" extra.
 */
public class ExhibitBanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_ban);

        String message = getIntent().getStringExtra("message");
        if (!Strings.isBlank(message)) {
            ((TextView) findViewById(R.id.ban_message)).setText(message);
        }
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }
}
