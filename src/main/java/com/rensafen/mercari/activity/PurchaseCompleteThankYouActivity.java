package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.PurchaseCompleteInvite;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * This displays an additional thank you page after a successful purchase.
 */
public class PurchaseCompleteThankYouActivity extends BaseActivity implements View.OnClickListener {

    /**
     * invite and paymentMethod are kept only to be handed to TopActivity when leaving this page.
     */
    private PurchaseCompleteInvite invite;
    private String paymentMethod;

    /**
     * Creates an intent for the thank you page
     *
     * @param context
     * @param invite            Purchased complete invite object
     * @param email             User's registered email
     * @param toEmailSwitch     User's email notification setting
     * @param paymentMethod     Tracking for order paid with
     * @return An intent
     */
    public static Intent newIntent(Context context, PurchaseCompleteInvite invite, String email, String toEmailSwitch, String paymentMethod) {

        // There are three cases. With no email, a generic address label is used and no address is
        // shown. With an email and the switch "on", the address is shown. In any other case, the
        // push-notification label is used and no address is shown.
        String thankYouEmail;
        String thankYouEmailLabel;

        if (Strings.isBlank(email)) {
            String emailAddress = context.getString(R.string.PurchaseCompleteThankYouActivity_email_address_label);
            thankYouEmail = null;
            thankYouEmailLabel = context.getString(R.string.PurchaseCompleteThankYouActivity_email_label, emailAddress);
        } else if ("on".equals(toEmailSwitch)) {
            String emailAddress = context.getString(R.string.PurchaseCompleteThankYouActivity_to_email_label);
            thankYouEmail = email;
            thankYouEmailLabel = context.getString(R.string.PurchaseCompleteThankYouActivity_email_label, emailAddress);
        } else {
            thankYouEmail = null;
            thankYouEmailLabel = context.getString(R.string.PurchaseCompleteThankYouActivity_push_notification_label);
        }

        Intent intent = new Intent(context, PurchaseCompleteThankYouActivity.class);
        intent.putExtra("purchase_complete_invite", invite);
        intent.putExtra("payment_method", paymentMethod);
        intent.putExtra("email", thankYouEmail);
        intent.putExtra("email_label", thankYouEmailLabel);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_complete_thank_you);

        findViewById(R.id.purchase_complete_thank_you_done).setOnClickListener(this);

        Intent intent = getIntent();

        String thankYouEmail = intent.getStringExtra("email");

        TextView emailView = (TextView) findViewById(R.id.purchase_complete_thank_you_email);

        // A missing or blank email hides the view rather than showing an empty line.
        if (Strings.isBlank(thankYouEmail)) {
            emailView.setVisibility(View.GONE);
        } else {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(thankYouEmail);
        }

        String thankYouEmailLabel = intent.getStringExtra("email_label");
        ((TextView) findViewById(R.id.purchase_complete_thank_you_email_label)).setText(thankYouEmailLabel);

        invite = intent.getParcelableExtra("purchase_complete_invite");
        paymentMethod = intent.getStringExtra("payment_method");
    }

    @Override
    public void onBackPressed() {
        // Return the user to the top activity if the back button is pressed
        startTopActivity();
        // The top activity is started first, and super then finishes this page.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.purchase_complete_thank_you_done) {
            // Return the user to the top activity when 'Done' button is clicked
            startTopActivity();
            finish();
        }
    }

    /**
     * Start the top activity from the thank you page
     */
    private void startTopActivity() {
            // invite and paymentMethod stay null until onCreate has read them from the intent.
            startActivity(TopActivity.createPurchaseCompleteIntent(this, invite, paymentMethod));
    }

}
