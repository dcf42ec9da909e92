/*
 * Builds a standard alert with an optional title, message and two buttons from values stored in
 * its arguments, and reports button presses by tag to listeners found when it attaches. onAttach
 * looks for each listener first on the target fragment and then on the host activity.
 * onCreateDialog adds only the parts whose text is not blank. A press calls the matching listener
 * or, if there is none, just dismisses. show is replaced so the dialog is added only while the
 * current activity is custom-resumed and no fragment already holds the tag; dismissByTag closes a
 * shown instance found by its tag.
 */
package com.rensafen.mercari.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.util.Strings;

public class AlertDialogFragment extends BaseDialogFragment {
    public static final String TAG = AlertDialogFragment.class.toString();
    protected PositiveListener positiveListener;
    protected NegativeListener negativeListener;

    /**
     * isCancelable decides whether back-press and outside taps may close the alert; a blank or
     * null label leaves that button out.
     */
    public static AlertDialogFragment newInstance(String title, CharSequence message, String positiveLabel, String negativeLabel, boolean isCancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("message", message);
        args.putString("positiveLabel", positiveLabel);
        args.putString("negativeLabel", negativeLabel);
        args.putBoolean("cancelable", isCancelable);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener type is resolved separately, so the target fragment may supply one and the
        // activity the other; when neither implements it, the field stays null.
        Fragment fragment = getTargetFragment();
        if (fragment != null && fragment instanceof PositiveListener) {
            positiveListener = (PositiveListener) fragment;
        } else if (activity instanceof PositiveListener) {
            positiveListener = (PositiveListener) activity;
        }

        if (fragment != null && fragment instanceof NegativeListener) {
            negativeListener = (NegativeListener) fragment;
        } else if (activity instanceof NegativeListener) {
            negativeListener = (NegativeListener) activity;
        }
    }

    protected BaseActivity getCurrentActivity() {
        return (BaseActivity) ThisApplication.getInstance().getCurrentActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        CharSequence message = args.getCharSequence("message");
        String title = args.getString("title");
        boolean isCancelable = args.getBoolean("cancelable");
        String positiveLabel = args.getString("positiveLabel");
        String negativeLabel = args.getString("negativeLabel");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());

        if (!Strings.isBlank(title)) {
            builder.setTitle(title);
        }

        if (!Strings.isBlank(message)) {
            builder.setMessage(message);
        }

        if (!Strings.isBlank(positiveLabel)) {
            builder.setPositiveButton(positiveLabel, (dialog, which) -> onPositiveClick(dialog, which));
        }

        if (!Strings.isBlank(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, (dialog, which) -> onNegativeClick(dialog, which));
        }

        // Create the AlertDialog object and return it
        setCancelable(isCancelable);
        return builder.create();
    }

    private void onPositiveClick(DialogInterface dialogInterface, int id) {
        // The listener receives this fragment's tag so one host can tell several alerts apart;
        // this path does not dismiss, so closing the alert is left to the listener.
        if (positiveListener != null) {
            positiveListener.onPositive(getTag());
        } else {
            dismiss();
        }
    }

    private void onNegativeClick(DialogInterface dialogInterface, int id) {
        if (negativeListener != null) {
            negativeListener.onNegative(getTag());
        } else {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The request is dropped here, not queued for a later resume.
        if (getCurrentActivity() == null || !getCurrentActivity().isCustomResumed()) {
            return;
        }

        // A second show with a tag already in use is ignored, which keeps duplicate alerts off
        // screen.
        if (manager.findFragmentByTag(tag) != null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Committing with state loss allowed avoids the exception a plain commit throws once the
        // activity state has been saved.
        transaction.commitAllowingStateLoss();
    }

    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        // The cast throws ClassCastException if the tag belongs to a fragment of another type.
        AlertDialogFragment dialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (dialogFragment == null) {
            return;
        }

        Dialog dialog = dialogFragment.getDialog();
        if (dialog == null) {
            return;
        }

        // Only a dialog that is currently showing is dismissed; a missing fragment or dialog ends
        // the call without effect.
        if (!dialog.isShowing()) {
            return;
        }

        dialogFragment.dismiss();
    }

    public interface PositiveListener {
        void onPositive(String tag);
    }

    public interface NegativeListener {
        void onNegative(String tag);
    }
}
