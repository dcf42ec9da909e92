/*
 * Shows a guide built from a custom layout that can be closed only through its OK button, because
 * the fragment is made non-cancelable in onCreate.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import uk.mercariapp.mercari.R;

public class DraftGuideDialog extends AppCompatDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before the dialog exists, so DialogFragment applies it to the dialog it
        // creates; back-press and outside taps are then ignored.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_draft_guide, null);
        Button okButton = (Button) customView.findViewById(R.id.ok_button);

        okButton.setOnClickListener(v -> onOkClicked(v));
        builder.setView(customView);

        return builder.create();
    }

    private void onOkClicked(View view) {
        dismiss();
    }
}
