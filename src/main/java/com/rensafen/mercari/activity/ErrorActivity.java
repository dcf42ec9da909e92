package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.lang.ErrorStore;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

/**
 * The error screen after a crash or a failure the app can't go on from (ThisApplication
 * showErrorScreen*): it shows the error text, keeps the report (error_report) to be sent on the
 * next resume, and offers to start again from the main screen or, with need_contact_page, to
 * write to the support team with the report.
 */
public class ErrorActivity extends BaseActivity {

    @Inject
    Auth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);
        final Intent intent = getIntent();
        final int textRes = intent.getIntExtra("error_text_res", 0);
        final String text = intent.getStringExtra("error_text");
        final String report = intent.getStringExtra("error_report");
        if (report != null && savedInstanceState == null) {
            ErrorStore.logError(report, "crash");
        }

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final int padding = getResources().getDimensionPixelSize(R.dimen.modal_padding);
        layout.setPadding(padding, padding, padding, padding);
        final TextView message = new TextView(this);
        message.setText(textRes != 0 ? getString(textRes) : text != null ? text : getString(R.string.difficult_error));
        layout.addView(message);
        final Button restart = new Button(this);
        restart.setText(R.string.ok);
        restart.setOnClickListener(v -> restart());
        layout.addView(restart);
        if (intent.getBooleanExtra("need_contact_page", false)) {
            final Button contact = new Button(this);
            contact.setText(R.string.error_contact);
            contact.setOnClickListener(v -> {
                final Intent contactIntent = new Intent(this, ContactActivity.class);
                contactIntent.putExtra("body", report);
                startActivity(contactIntent);
                finish();
            });
            layout.addView(contact);
        }
        setContentView(layout);
    }

    private void restart() {
        // A token that may be the cause is fetched again before the main screen loads.
        auth.restoreAccessToken();
        final Intent intent = new Intent(this, TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        restart();
    }
}
