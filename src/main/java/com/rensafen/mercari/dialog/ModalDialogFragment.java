/*
 * Shows a non-cancelable dialog with a title, a message and one OK button; a blank title or
 * message is left out. On tablets, onCreateDialog saves the activity's requested orientation and
 * locks it to the current one. The saved value is put back when OK is pressed or when
 * dismissExisting replaces a visible copy. show acts only while the current activity is resumed,
 * and first dismisses any visible copy found under the class tag, so the new dialog replaces it.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class ModalDialogFragment extends DialogFragment {
    public static final String tag = ModalDialogFragment.class.toString();
    /**
     * Kept per instance; dismissExisting reads it from the old instance, so each dialog puts back
     * the value it saved itself.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

    public static ModalDialogFragment newInstance(String title, String message) {
        ModalDialogFragment f = new ModalDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    /**
     * Resolves through the application's current activity and may return null; show checks for
     * null before using it.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) ThisApplication.getInstance().getCurrentActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (ThisApplication.isTablet()) {
            savedOrientation = getBaseActivity().getRequestedOrientation();
            // Example: in a portrait configuration this picks SCREEN_ORIENTATION_PORTRAIT, so
            // rotating while the dialog is up has no effect.
            int newOrientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            getBaseActivity().setRequestedOrientation(newOrientation);
        }

        Bundle args = getArguments();
        final String message = args.getString("message");
        final String title = args.getString("title");
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getBaseActivity());
        // Blank values are skipped, so the builder only gets non-blank text.
        if (!Strings.isBlank(title)) {
            alertDialogBuilder.setTitle(title);
        }
        if (!Strings.isBlank(message)) {
            alertDialogBuilder.setMessage(message);
        }
        alertDialogBuilder
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Orientation is restored here and in dismissExisting; with
                        // setCancelable(false), OK is the only way out through the dialog.
                        if (ThisApplication.isTablet()) {
                            getBaseActivity().setRequestedOrientation(savedOrientation);
                        }
                        dismiss();
                    }
                });
        // Back presses and outside touches don't close the dialog, which is why restoring the
        // orientation in the OK handler is enough for the normal way out.
        setCancelable(false);
        return alertDialogBuilder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the activity is null or not resumed, nothing is shown and no earlier copy is
        // dismissed.
        if (this.getBaseActivity() != null && this.getBaseActivity().isCustomResumed()) {
            dismissExisting(manager);
            super.show(manager, tag);
            manager.executePendingTransactions();
        }
    }

    private static void dismissExisting(FragmentManager manager) {
        // Looks up the class tag, so a copy shown under another tag is not replaced.
        ModalDialogFragment preExisting = (ModalDialogFragment) manager.findFragmentByTag(ModalDialogFragment.tag);
        if (preExisting == null)
            return;

        Dialog dialog = preExisting.getDialog();
        if (dialog == null)
            return;

        if (!dialog.isShowing())
            return;

        // This class has no onDestroy restore, so the orientation has to be reset here before the
        // old dialog is dismissed.
        if (ThisApplication.isTablet()) {
            preExisting.getBaseActivity().setRequestedOrientation(preExisting.savedOrientation);
        }
        preExisting.dismiss();
    }
}
