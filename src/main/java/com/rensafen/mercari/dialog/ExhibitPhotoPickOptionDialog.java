/*
 * Offers two photo sources, taking a picture or picking from the library, and reports the choice
 * or a cancel to the host activity when it implements PhotoPickOptionListener. The listener is
 * looked up from the activity at each event rather than stored, so a recreated activity still
 * receives the callback. An option click notifies the listener and dismisses; back-press or an
 * outside tap reaches onCancel.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.rensafen.mercari.binding.PhotoPickBinding;

import uk.mercariapp.mercari.R;

public class ExhibitPhotoPickOptionDialog extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        PhotoPickBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                R.layout.exhibit_photopick_option_dialog, null, false);
        binding.takePictureLayout.setOnClickListener(v -> onOptionOneClick(v));
        binding.fromLibraryLayout.setOnClickListener(v -> onOptionTwoClick(v));
        return new AlertDialog.Builder(getActivity()).setView(binding.getRoot()).create();
    }

    /**
     * Taking a picture maps to onOptionOne, and picking from the library maps to onOptionTwo.
     */
    private void onOptionOneClick(View view) {
        PhotoPickOptionListener listener = getListener();
        if( null != listener ) {
            listener.onOptionOne();
        }
        dismiss();
    }

    private void onOptionTwoClick(View view) {
        PhotoPickOptionListener listener = getListener();
        if( null != listener ) {
            listener.onOptionTwo();
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing through an option button does not call onCancel, so onCancelled fires only
        // for a real cancel.
        super.onCancel(dialog);
        PhotoPickOptionListener listener = getListener();
        if( null != listener ) {
            listener.onCancelled();
        }
    }

    private PhotoPickOptionListener getListener() {
        FragmentActivity act = getActivity();
        if( null != act && act instanceof PhotoPickOptionListener ) {
            return (PhotoPickOptionListener) act;
        }
        return null;
    }

    public interface PhotoPickOptionListener {
        void onOptionOne();
        void onOptionTwo();
        void onCancelled();
    }
}
