/*
 * Shows a single non-cancelable alert for an internal server error, with one button that opens an
 * external page and one that closes the alert. The static isVisible flag is set in onCreate and
 * cleared in onDestroy. showIfNotShown checks that flag and the fragment tag, so only one copy is
 * added. On tablets, onCreateDialog locks the activity to its present orientation, and onDestroy
 * puts back the value that was requested before the lock. The activity used for building the
 * dialog and for orientation comes from the application's current-activity lookup, not from
 * getActivity().
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;

import uk.mercariapp.mercari.R;

public class InternalServerErrorDialogFragment extends DialogFragment {

    public static final String tag = InternalServerErrorDialogFragment.class.toString();
    /**
     * Static, so every instance shares it; it is true from onCreate until onDestroy of whichever
     * instance ran last.
     */
    public static boolean isVisible = false;
    /**
     * Put back in onDestroy; it stays SCREEN_ORIENTATION_USER if the tablet branch in
     * onCreateDialog never ran.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

    @Override
    public void onDestroy() {
        super.onDestroy();
        restoreOrientation();
    }

    private void restoreOrientation() {
        if (ThisApplication.isTablet()) {
            getBaseActivity().setRequestedOrientation(savedOrientation);
        }
        isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isVisible = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when any instance is alive, when the manager is null, or when a fragment
     * already exists under this tag.
     */
    public void showIfNotShown(FragmentManager fragmentManager) {
        if (isVisible) {
            return;
        }
        if (fragmentManager == null) {
            return;
        }
        boolean notShown = fragmentManager.findFragmentByTag(tag) == null;

        if (notShown) {
            show(fragmentManager, tag);
            // Running the pending transaction now lets findFragmentByTag see the tag at once, so a
            // second call made right after is skipped.
            fragmentManager.executePendingTransactions();
        }
    }

    public static InternalServerErrorDialogFragment newInstance() {
        InternalServerErrorDialogFragment f = new InternalServerErrorDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) ThisApplication.getInstance().getCurrentActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (ThisApplication.isTablet()) {
            // Example: an activity requesting SCREEN_ORIENTATION_USER that is shown in landscape
            // saves USER here, is locked to LANDSCAPE, and gets USER back in onDestroy.
            savedOrientation = getBaseActivity().getRequestedOrientation();
            int newOrientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            getBaseActivity().setRequestedOrientation(newOrientation);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getBaseActivity());
        alertDialogBuilder
                .setMessage(R.string.server_internal_error_dialog_message)
                .setPositiveButton(R.string.to_operational_information, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openOperationalInfo();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });

        // Back presses and outside touches don't close the alert; only its two buttons do.
        setCancelable(false);
        return alertDialogBuilder.create();
    }

    /**
     * Opens a view intent that only browsable handlers can receive, starting it from this
     * fragment.
     */
    private void openOperationalInfo() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("https://twitter.com/example_support"), "text/html");
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(i);
    }
}
