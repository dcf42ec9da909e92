package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.feature.privacy.PrivacyActivity;
import com.rensafen.mercari.feature.privacy.Review;

import java.util.ArrayList;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

/**
 * The notice of the app's staged shutdown, shown on start and on the Sell tab. Continue goes on
 * to the privacy reviews still open (extra review_list) or the main screen; with the extra
 * action "back" it only closes.
 */
public class ModalActivity extends BaseActivity {

    @Inject
    ExperimentApi repository;
    @Inject
    Auth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);
        // The full-screen variant hides the action bar; the other keeps it. The answer comes on
        // a background thread, and the window is the main thread's.
        SplashActivity.runFullScreenModalExperiment(repository, () -> runOnUiThread(this::hideActionBar), () -> { });
        setContentView(buildContent());
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private LinearLayout buildContent() {
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final int padding = getResources().getDimensionPixelSize(R.dimen.modal_padding);
        layout.setPadding(padding, padding, padding, padding);
        final TextView title = new TextView(this);
        title.setId(R.id.modal_title);
        title.setText(R.string.modal_title);
        title.setTextSize(20);
        final TextView message = new TextView(this);
        message.setId(R.id.modal_message);
        message.setText(R.string.modal_message);
        final Button button = new Button(this);
        button.setId(R.id.modal_continue);
        button.setText(R.string.modal_continue);
        button.setOnClickListener(v -> proceed());
        layout.addView(title);
        layout.addView(message);
        layout.addView(button);
        return layout;
    }

    void proceed() {
        if ("back".equals(getIntent().getStringExtra("action"))) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        final ArrayList<Review> reviews = getIntent().getParcelableArrayListExtra("review_list");
        if (reviews != null && !reviews.isEmpty() && auth.isLoggedIn()) {
            startActivity(PrivacyActivity.createIntent(this, reviews, "launch"));
        } else {
            final Intent intent = new Intent(this, TopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
