/*
 * Shows a single alert with the photo-tips title and message.
 */
package com.rensafen.mercari.camera;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import uk.mercariapp.mercari.R;

/**
 * Tips for taking listing photos, opened from the camera tab's info button.
 */
public class CameraPhotoPickerTipsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so it only dismisses the dialog; a DialogFragment
        // rebuilds the dialog through this method.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.CameraPhotoPickerTipsDialog_title)
                .setMessage(R.string.CameraPhotoPickerTipsDialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
