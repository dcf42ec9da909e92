package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

/**
 * A message the server asked to show (meta.show_message of type modal or fullscreen): header,
 * title and message from the extras; fullscreen hides the action bar. OK closes it.
 */
public class ErrorModalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("fullscreen", false) && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final int padding = getResources().getDimensionPixelSize(R.dimen.modal_padding);
        layout.setPadding(padding, padding, padding, padding);
        for (String key : new String[]{"header", "title", "message"}) {
            final String text = getIntent().getStringExtra(key);
            if (text != null) {
                final TextView view = new TextView(this);
                view.setText(text);
                layout.addView(view);
            }
        }
        final Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> finish());
        layout.addView(ok);
        setContentView(layout);
    }
}
