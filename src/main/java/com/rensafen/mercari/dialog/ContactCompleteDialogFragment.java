/*
 * Shows a full-screen completion screen whose message, detail and button texts come from resource
 * ids stored in the arguments; tapping outside does not close it. Its single button either
 * finishes the host activity, when the message is the item-report text, or starts TopActivity with
 * the stack above it cleared, and then dismisses. messageResId is set in onCreateDialog and read
 * in onClick, so the click depends on the dialog having been created first.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class ContactCompleteDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    int messageResId;

    public static ContactCompleteDialogFragment newInstance(int messageId, int descriptionId, int buttonId, String buttonLabel) {
        ContactCompleteDialogFragment fragment = new ContactCompleteDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", messageId);
        args.putInt("detail", descriptionId);
        // buttonId is a string resource used only when buttonLabel is blank or null.
        args.putInt("button", buttonId);
        args.putString("button_name", buttonLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        messageResId = getArguments().getInt("message");
        int detailResId = getArguments().getInt("detail");
        int buttonResId = getArguments().getInt("button");
        String buttonLabel = (String) getArguments().get("button_name");

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.contact_complete_guide);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView messageTextView = (TextView) dialog.findViewById(R.id.message_tv);
        messageTextView.setText(messageResId);

        TextView detailTextView = (TextView) dialog.findViewById(R.id.detail_tv);
        detailTextView.setText(detailResId);

        Button button = (Button) dialog.findViewById(R.id.store_button);
        if (Strings.isBlank(buttonLabel)) {
            button.setText(buttonResId);
        } else {
            button.setText(buttonLabel);
        }
        button.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.store_button) {
            if(messageResId == R.string.item_report_message) {
                getBaseActivity().finish();
            } else {
                Intent intent = new Intent(getBaseActivity(), TopActivity.class);
                // CLEAR_TOP brings an existing TopActivity forward and removes the activities
                // above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            this.dismiss();
        }
    }
}
