/*
 * Asks whether the user still wants to keep a like after canceling a purchase, and passes the
 * answer to the host activity as a boolean. The listener is set in onAttach only when the activity
 * implements AbandonedPurchaseListener. Without it, both buttons just close the dialog and no
 * callback runs. The dialog passes itself to the callback, so the receiver can tell which dialog
 * answered.
 */
package com.rensafen.mercari.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import uk.mercariapp.mercari.R;

/** Like-ed this item but canceled the purchase */
public class LikeAbandonedPurchaseDialogFragment extends BaseDialogFragment {

    public interface AbandonedPurchaseListener {
        void onAbandonedPurchaseChoice(LikeAbandonedPurchaseDialogFragment d, boolean wantLike);
    }

    public static LikeAbandonedPurchaseDialogFragment newInstance() {
        LikeAbandonedPurchaseDialogFragment dialog = new LikeAbandonedPurchaseDialogFragment();
        return dialog;
    }

    /**
     * Null when the host activity doesn't implement the listener; both click handlers check for
     * that and return early.
     */
    private AbandonedPurchaseListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.ItemDetailActivity_like_abandon_dialog_message))

                .setPositiveButton(getResources().getString(R.string.ItemDetailActivity_like_abandon_dialog_ok), this::onPositiveClicked)
                .setNegativeButton(getResources().getText(R.string.ItemDetailActivity_like_abandon_dialog_ng), this::onNegativeClicked);

        return alertDialogBuilder.create();
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        if (mListener == null) {
            return;
        }

        // The positive button means the user wants to keep the like, so it passes true.
        mListener.onAbandonedPurchaseChoice(this, true);
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        if (mListener == null) {
            return;
        }

        // The negative button passes false, meaning the like should not be kept.
        mListener.onAbandonedPurchaseChoice(this, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The callback is set only when the activity implements the interface; other hosts leave
        // it null.
        if (activity instanceof AbandonedPurchaseListener) {
            mListener = (AbandonedPurchaseListener) activity;
        }
    }
}
