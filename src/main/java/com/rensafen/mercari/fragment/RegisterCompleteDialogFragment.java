/*
 * Shows a full-window dialog announcing the credits granted at registration. The amount is
 * formatted once by PriceFormatter and used both inside a sentence and on its own. Taps outside
 * are ignored, so the dialog closes only through the close_inverse view.
 */
package com.rensafen.mercari.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.dialog.BaseDialogFragment;
import com.rensafen.mercari.helper.PriceFormatter;

import uk.mercariapp.mercari.R;

public class RegisterCompleteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    static public RegisterCompleteDialogFragment newInstance(int credits) {
        RegisterCompleteDialogFragment fragment = new RegisterCompleteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("credits", credits);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getBaseActivity());
        dialog.getWindow().requestFeature(1);
        dialog.getWindow().setFlags(1024, 1024);
        dialog.setContentView(R.layout.register_complete_dialog);
        // A transparent background and a full-size window leave all drawing to the
        // register_complete_dialog layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.close_inverse).setOnClickListener(this);
        Bundle bundle = getArguments();
        // A missing credits argument reads as 0, which is then formatted like any other amount.
        int credits = bundle.getInt("credits");
        String formattedCredits = PriceFormatter.create().formatAmount(credits);
        ((TextView) dialog.findViewById(R.id.text_credits)).setText(getBaseActivity().getResources().getString(R.string.RegisterCompleteDialogFragment_text_credits, formattedCredits));
        ((TextView) dialog.findViewById(R.id.value_credits)).setText(formattedCredits);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks are only handled for the close_inverse view.
        if (v.getId() == R.id.close_inverse) {
            dismiss();
        }
    }
}
