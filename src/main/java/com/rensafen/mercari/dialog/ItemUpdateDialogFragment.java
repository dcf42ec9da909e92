/*
 * Shows a one-button message dialog whose button label comes from a resource id. When it is built
 * with isGoBack, pressing the button asks the application to finish and broadcast an update. The
 * settings travel in the fragment arguments and are read back in onCreateDialog. show acts only
 * while the current activity reports itself resumed, and it first dismisses any visible copy found
 * under the class tag, so the new dialog replaces it.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;

public class ItemUpdateDialogFragment extends DialogFragment {

    public static final String tag = ItemUpdateDialogFragment.class.toString();

    public static ItemUpdateDialogFragment newInstance(String message, int resId, boolean isGoBack) {
        ItemUpdateDialogFragment dialog = new ItemUpdateDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("button_res_id", resId);
        args.putBoolean("is_goback", isGoBack);
        dialog.setArguments(args);
        // An isGoBack dialog can't be canceled, so its button is the only way out. With isGoBack
        // false the dialog is cancelable and the button only closes it.
        dialog.setCancelable(!isGoBack);
        return dialog;
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) ThisApplication.getInstance().getCurrentActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String message = args.getString("message");
        final int resId = args.getInt("button_res_id");
        final boolean isGoBack = args.getBoolean("is_goback");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getBaseActivity());
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(resId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Without isGoBack, the click does nothing beyond the dialog closing.
                        if (isGoBack)
                            ThisApplication.getInstance().finishAndBroadcastUpdate();
                    }
                });

        return alertDialogBuilder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the current activity is null or not resumed, the call is dropped and no dialog
        // appears.
        if (getBaseActivity() != null && getBaseActivity().isCustomResumed()) {
            dismissExisting(manager);
            super.show(manager, tag);
            manager.executePendingTransactions();
        }
    }

    /**
     * Looks up by the class tag, not by the tag passed to show, so it finds only copies that were
     * shown under that tag.
     */
    private static void dismissExisting(FragmentManager manager) {
        ItemUpdateDialogFragment preExisting = (ItemUpdateDialogFragment) manager.findFragmentByTag(ItemUpdateDialogFragment.tag);
        if (preExisting == null) {
            return;
        }

        Dialog dialog = preExisting.getDialog();
        if (dialog == null) {
            return;
        }

        if (!dialog.isShowing()) {
            return;
        }

        preExisting.dismiss();
    }
}
