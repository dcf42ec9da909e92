/*
 * Presents a full-screen address check showing a formatted version of the given destination, in
 * one of two modes chosen by can_save_address. In save mode the user may accept the address or go
 * back to editing. In the other mode the address is flagged as invalid on a warning background,
 * and the user may edit or cancel. Choices are posted on the default EventBus as a
 * DestinationEvent with SAVE or EDIT status carrying the destination from the arguments, so
 * subscribers act on them rather than a direct listener; cancel only dismisses.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensafen.mercari.events.DestinationEvent;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class DestinationEditDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * modifiedAddress travels through the Bundle as a Serializable; canSaveAddress selects the
     * mode.
     */
    public static DestinationEditDialog newInstance(Destination modifiedAddress, boolean canSaveAddress) {
        Bundle args = new Bundle();
        args.putSerializable("modified_address", modifiedAddress);
        args.putBoolean("can_save_address", canSaveAddress);
        DestinationEditDialog fragment = new DestinationEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getBaseActivity());

        Window window = dialog.getWindow();
        // requestFeature has to run before setContentView, which fixes the window's features.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_check_address);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT makes the dialog window fill the screen instead of wrapping its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);

        boolean canSaveAddress = getArguments().getBoolean("can_save_address");

        // Each branch shows one button group and wires only that group's buttons; the other group
        // stays hidden with no click listener.
        if (canSaveAddress) {
            dialog.findViewById(R.id.missing_detail_button_layout).setVisibility(View.VISIBLE);
            TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message);
            alertMessage.setText(R.string.DestinationConfirmActivity_message);
            dialog.findViewById(R.id.closest_match_tv).setVisibility(View.VISIBLE);
            TextView explanationDefaultAddress = (TextView) dialog.findViewById(R.id.explanation_default_address);
            explanationDefaultAddress.setText(R.string.DestinationEditDialog_message_detail);
            dialog.findViewById(R.id.save_address_bt).setOnClickListener(this);
            dialog.findViewById(R.id.missing_edit_address_bt).setOnClickListener(this);
        } else {
            dialog.findViewById(R.id.invalid_button_layout).setVisibility(View.VISIBLE);
            TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message);
            alertMessage.setText(R.string.DestinationEditDialog_invalid_message);
            TextView explanationDefaultAddress = (TextView) dialog.findViewById(R.id.explanation_default_address);
            explanationDefaultAddress.setText(R.string.DestinationEditDialog_invalid_message_detail);
            dialog.findViewById(R.id.cancel_bt).setOnClickListener(this);
            dialog.findViewById(R.id.invalid_edit_address_bt).setOnClickListener(this);
            dialog.findViewById(R.id.predicted_address_layout)
                    .setBackgroundColor(ViewUtils.getColorCompat(getContext(), R.color.warning_background));
        }

        // The destination is read from the arguments rather than kept in a field, so it is still
        // available after the fragment is recreated.
        Destination modifiedAddress = (Destination) getArguments().getSerializable("modified_address");
        String predictedAddress = PriceFormatter.create().formatDestinationSimple(modifiedAddress);

        TextView addressText = (TextView) dialog.findViewById(R.id.predicted_address_tv);
        addressText.setText(predictedAddress);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_address_bt:
                // The destination is read again from the arguments, so the event carries the same
                // address that was displayed.
                EventBus.getDefault().post(new DestinationEvent((Destination) getArguments().getSerializable("modified_address"), DestinationEvent.EventStatus.SAVE));
                dismiss();
                break;
            // Both edit buttons post the same EDIT event, whichever mode was shown.
            case R.id.missing_edit_address_bt:
            case R.id.invalid_edit_address_bt:
                EventBus.getDefault().post(new DestinationEvent((Destination) getArguments().getSerializable("modified_address"), DestinationEvent.EventStatus.EDIT));
                dismiss();
                break;
            case R.id.cancel_bt:
                dismiss();
                break;
        }
    }
}
