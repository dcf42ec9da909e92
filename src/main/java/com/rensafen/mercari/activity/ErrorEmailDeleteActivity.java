package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.mvvm.signin.SignInActivity;

import uk.mercariapp.mercari.R;

/**
 * Shown when the server reports the user's email address as invalid (notification invalid_email):
 * the user is logged out and asked to sign in again with a working address.
 */
public class ErrorEmailDeleteActivity extends BaseActivity {

    /**
     * Does nothing without a screen to start from, or when this screen is already showing.
     */
    public static void start(Activity activity) {
        if (activity == null || activity instanceof ErrorEmailDeleteActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, ErrorEmailDeleteActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAuth().logout();
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final int padding = getResources().getDimensionPixelSize(R.dimen.modal_padding);
        layout.setPadding(padding, padding, padding, padding);
        final TextView title = new TextView(this);
        title.setText(R.string.error_email_delete_title);
        title.setTextSize(20);
        final TextView message = new TextView(this);
        message.setText(R.string.error_email_delete_message);
        final Button signIn = new Button(this);
        signIn.setText(R.string.ok);
        signIn.setOnClickListener(v -> {
            startActivity(SignInActivity.createIntent(this));
            finish();
        });
        layout.addView(title);
        layout.addView(message);
        layout.addView(signIn);
        setContentView(layout);
    }
}
