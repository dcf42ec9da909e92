/*
 * Final screen after a withdrawal request, showing the transfer message and transfer date text
 * passed in through createIntent along with a guide tip of clickable HTML links. Home returns to
 * SalesConfirmActivity and clears the activities above it; back and the store button both restart
 * the app at its top screen and close this one.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import uk.mercariapp.mercari.R;

public class WithdrawRequestCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The "transfer_data" extra holds the text shown in transfer_date, and "transfer_message"
     * fills detail_tv; initViews reads them under these same keys.
     */
    public static Intent createIntent(Context context, String transferData, String transferMessage) {
        Intent intent = new Intent(context, WithdrawRequestCompleteActivity.class);
        intent.putExtra("transfer_data", transferData);
        intent.putExtra("transfer_message", transferMessage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_request_complete);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.store_button).setOnClickListener(this);
        TextView detailText = findViewById(R.id.detail_tv);
        TextView transferDateView = findViewById(R.id.transfer_date);
        Intent intent = getIntent();

        TextView guideTextView = findViewById(R.id.guide_tv);
        // 振込のお手伝い部分を表示させる
        guideTextView.setVisibility(View.VISIBLE);
        guideTextView.setText(Strings.fromHtml(getString(R.string.go_withdraw_request_tips)));
        // Links in the tip are made clickable, but no click listener is set on the movement method
        // here.
        guideTextView.setMovementMethod(new UrlLinkMovementMethod());
        findViewById(R.id.or).setVisibility(View.VISIBLE);

        ViewUtils.setVisible(transferDateView,true);
        detailText.setText(intent.getStringExtra("transfer_message"));
        transferDateView.setText(intent.getStringExtra("transfer_data"));
    }

    @Override
    protected void onHomeSelected() {
        Intent intent = new Intent(this, SalesConfirmActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing SalesConfirmActivity in the task is brought
        // forward and the screens above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the confirmation flow; it behaves exactly like the store button.
        ThisApplication.from(this).restartToTop(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_button:
                ThisApplication.from(this).restartToTop(this);
                finish();
                break;
            default:
                break;
        }
    }
}
