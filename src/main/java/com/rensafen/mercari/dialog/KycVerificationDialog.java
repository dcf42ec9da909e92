/*
 * Shows a message from the arguments with an OK button, and sends the user to the verification
 * activity whether they press OK or cancel the dialog. Both paths go through openKycActivity,
 * which skips the launch once the fragment no longer has an activity.
 */
package com.rensafen.mercari.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.activity.KycVerificationActivity;

import uk.mercariapp.mercari.R;

public class KycVerificationDialog extends BaseDialogFragment {
    private static final String PARAM_KEY_MESSAGE = "param_key_message";

    public static KycVerificationDialog newInstance(String message) {
        KycVerificationDialog fragment = new KycVerificationDialog();
        Bundle args = new Bundle();
        args.putString(PARAM_KEY_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(PARAM_KEY_MESSAGE))
                .setPositiveButton(R.string.ok, this::onOkClicked)
                .create();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        openKycActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Canceling leads to the same verification screen as OK, so leaving the dialog either way
        // starts that screen.
        openKycActivity();
    }

    private void openKycActivity() {
        Activity activity = getActivity();

        // getActivity() is null after detach; in that case the launch is skipped instead of
        // failing.
        if (activity != null) {
            Intent i = KycVerificationActivity.createIntent(activity);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
    }
}
