/*
 * Shows a configurable two-button dialog about a UserOffer and reports acceptance or decline to a
 * listener, together with the fragment's tag and the offer. All content, including the optional
 * offer parcelable, travels in the arguments and is read back in onCreateDialog. A button is added
 * only when its label is non-blank. onAttach prefers the target fragment as listener and falls
 * back to the hosting context. show adds the fragment with commitAllowingStateLoss only when the
 * current activity is resumed and nothing is already under the tag.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.models.UserOffer;
import com.rensafen.mercari.util.Strings;

public class OfferDialogFragment extends BaseDialogFragment {

    /**
     * Null when neither the target fragment nor the context implements OfferActionListener; the
     * buttons then just dismiss.
     */
    protected OfferActionListener listener;

    /**
     * The key includes the class's simple name, so it does not clash with other argument keys.
     */
    public static final String offerBundleKey = "offer_bundle" + OfferDialogFragment.class.getSimpleName();

    public static OfferDialogFragment newInstance(String title, CharSequence message,
                                                    String positiveLabel, String negativeLabel,
                                                    boolean cancelable,
                                                    UserOffer offer) {
        OfferDialogFragment dialog = new OfferDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("message", message);
        args.putString("positiveLabel", positiveLabel);
        args.putString("negativeLabel", negativeLabel);
        args.putBoolean("cancelable", cancelable);
        // A null offer is not stored; getParcelable then returns null and the listener receives a
        // null offer.
        if (offer != null) {
            args.putParcelable(offerBundleKey, offer);
        }
        dialog.setArguments(args);
        return dialog;
    }

    protected BaseActivity getCurrentBaseActivity() {
        return (BaseActivity) ThisApplication.getInstance().getCurrentActivity();
    }

    public static final String tag = OfferDialogFragment.class.toString();

    public interface OfferActionListener {
        void onOfferAccepted(String tag, UserOffer offer);
        void onOfferDeclined(String tag, UserOffer offer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The target fragment wins even when the hosting context also implements the interface.
        Fragment target = getTargetFragment();
        if (target != null && target instanceof OfferActionListener) {
            listener = (OfferActionListener) target;
        } else {
            if (context instanceof OfferActionListener) {
                listener = (OfferActionListener) context;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        final CharSequence message = args.getCharSequence("message");
        final String title = args.getString("title");
        boolean cancelable = args.getBoolean("cancelable");
        String positiveLabel = args.getString("positiveLabel");
        String negativeLabel = args.getString("negativeLabel");
        UserOffer offer = args.getParcelable(offerBundleKey);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getCurrentBaseActivity());
        if (!Strings.isBlank(title)) {
            alertDialogBuilder.setTitle(title);
        }
        if (!Strings.isBlank(message)) {
            alertDialogBuilder.setMessage(message);
        }
        // With both labels blank the dialog has no buttons; it can then only be closed by
        // canceling, when that is allowed.
        if (!Strings.isBlank(positiveLabel)) {
            alertDialogBuilder
                    .setPositiveButton(positiveLabel, (dialogInterface, i) -> onPositiveClicked(offer, dialogInterface, i));
        }
        if (!Strings.isBlank(negativeLabel)) {
            alertDialogBuilder
                    .setNegativeButton(negativeLabel, (dialogInterface, i) -> onNegativeClicked(offer, dialogInterface, i));
        }

        // Taken from the arguments each time the dialog is built, so it survives recreation.
        setCancelable(cancelable);
        return alertDialogBuilder.create();
    }

    private void onPositiveClicked(UserOffer offer, DialogInterface dialogInterface, int i) {
        if (listener != null) {
            // The listener gets the tag this fragment was added under, so one listener can tell
            // several offer dialogs apart.
            listener.onOfferAccepted(getTag(), offer);
        } else {
            // Without a listener the click only closes the dialog.
            dismiss();
        }
    }

    private void onNegativeClicked(UserOffer offer, DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onOfferDeclined(getTag(), offer);
        } else {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The call is dropped when the current activity is null or not resumed.
        if (getCurrentBaseActivity() == null || !getCurrentBaseActivity().isCustomResumed()) {
            return;
        }

        // Checks the tag passed to show, not the class tag, so dialogs under different tags can
        // coexist.
        boolean notShown = manager.findFragmentByTag(tag) == null;
        if (notShown) {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state; the transaction is not executed immediately here.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
