/*
 * Shows a full-screen, transparent, untitled dialog that holds a tinted indeterminate progress
 * bar, and offers helpers to add it only once under a tag and to dismiss it. The bar is held
 * through a weak reference set in onCreateDialog, and the dialog's show and dismiss listeners
 * start and stop it. Cancelability is stored in the arguments and applied when the dialog is
 * built. Showing needs a resumed BaseActivity. The default tag "loading" is the one dismissLoading
 * looks up, so only a dialog shown under that tag can be dismissed that way.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.ViewGroup;
import android.view.Window;

import com.rensafen.mercari.activity.BaseActivity;

import java.lang.ref.WeakReference;

import uk.mercariapp.mercari.R;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * Weak, so this fragment keeps no strong hold on the view; it is set in onCreateDialog before
     * the show and dismiss listeners can run.
     */
    WeakReference<ContentLoadingProgressBar> progressBarRef;

    public static LoadingDialogFragment newInstance() {
        return LoadingDialogFragment.newInstanceWithResId(R.string.loading_normal, true);
    }

    public static LoadingDialogFragment newInstanceCancelable(boolean cancelable) {
        return LoadingDialogFragment.newInstanceWithResId(R.string.loading_normal, cancelable);
    }

    /**
     * The other two factories both end up here; they differ only in the cancelable flag they pass.
     */
    @Deprecated
    public static LoadingDialogFragment newInstanceWithResId(int loadingMessageResId, boolean cancelable) {
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("resouce_id", loadingMessageResId);
        args.putBoolean("cancelable", cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    private boolean getCancelableArgument() {
        // Missing arguments fall back to a cancelable dialog.
        return getArguments() != null? getArguments().getBoolean("cancelable") : true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, or the window rejects the
        // request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        // A fully transparent background together with MATCH_PARENT layout makes the dialog cover
        // the screen without dimming it with a frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( 0x00000000 ));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Outside touches never cancel, even when the dialog is cancelable; the back key still
        // cancels it when the argument allows.
        dialog.setCanceledOnTouchOutside(false);

        int progressColor = ContextCompat.getColor(getActivity(), R.color.theme_accent);

        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) dialog.findViewById(R.id.progressbar);
        // MULTIPLY tints the spinner drawable with the theme accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
        progressBarRef = new WeakReference<>(progressBar);

        // The bar starts when the dialog appears and is hidden again on dismiss, which ties its
        // visibility to the dialog's own lifecycle.
        dialog.setOnShowListener(dialogInterface -> showProgress(dialogInterface));

        dialog.setOnDismissListener(dialogInterface -> hideProgress(dialogInterface));

        setCancelable(getCancelableArgument());
        return dialog;
    }

    private void showProgress(DialogInterface dialogInterface) {
        ContentLoadingProgressBar progressBar = progressBarRef.get();

        if (progressBar != null) {
            progressBar.show();
        }
    }

    private void hideProgress(DialogInterface dialogInterface) {
        ContentLoadingProgressBar progressBar = progressBarRef.get();

        if (progressBar != null) {
            progressBar.hide();
        }
    }

    public void showLoading(BaseActivity activity) {
        showLoadingIn(activity, activity.getSupportFragmentManager());
    }

    public void showLoadingIn(BaseActivity activity, FragmentManager fragmentManager) {
        showLoadingWithTag(activity, fragmentManager, "loading");
    }

    public void showLoadingWithTag(BaseActivity activity, FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }
        // Skips the show when the activity is not resumed, so no fragment is added then.
        boolean showable = activity.isCustomResumed();
        if (!showable) {
            return;
        }
        boolean notShown = fragmentManager.findFragmentByTag(tag) == null;

        if (notShown) {
            show(fragmentManager, tag);
            // Running the transaction now lets findFragmentByTag see it at once, so a repeated
            // call does not add a second dialog.
            fragmentManager.executePendingTransactions();
        }
    }

    public void dismissLoading(FragmentManager fragmentManager) {
        // Acts on whichever fragment is found under "loading", not on this instance, so any
        // LoadingDialogFragment can dismiss the one that is shown; a dialog shown under a custom
        // tag is not found.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fragmentManager.findFragmentByTag("loading");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.onDismiss(loadingDialogFragment.getDialog());
        }
    }
}
