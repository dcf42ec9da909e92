/*
 * Displays a non-cancelable loading dialog under the fixed tag "fetch_loading", and showLoading
 * and hideLoading both find it through that tag.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import uk.mercariapp.mercari.R;

public class FetchLoadingDialogFragment extends DialogFragment {
    public static FetchLoadingDialogFragment newInstance() {
        return new FetchLoadingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The title feature is requested in the dialog's own onCreate, ahead of
                // setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.fetch_loading_dialog);
            }
        };

        setCancelable(false);
        return dialog;
    }

    public void showLoading(FragmentManager fm) {
        // A fragment already under the tag means a loader is showing, so a second call does
        // nothing; executePendingTransactions makes the new one findable at once for the next
        // check.
        if (fm == null || fm.findFragmentByTag("fetch_loading") != null) {
            return;
        }

        show(fm, "fetch_loading");
        fm.executePendingTransactions();
    }

    public void hideLoading(FragmentManager fm) {
        // Works on the instance found by the tag, which need not be this one, and calls onDismiss
        // directly with that fragment's dialog.
        FetchLoadingDialogFragment fragment = (FetchLoadingDialogFragment) fm.findFragmentByTag("fetch_loading");
        if (fragment == null) {
            return;
        }
        fragment.onDismiss(fragment.getDialog());
    }
}
