/*
 * Shows a non-cancelable form for a sanctions check in which the user enters a birth date. A
 * data-bound model holds the input, is kept in the saved state and is restored in onCreate. While
 * the fragment is resumed, the model's result stream turns the OK button on and off. OK and Cancel
 * report to the host activity, which must implement SanctionCheckListener. A nested birthday
 * picker writes the chosen date back into the model.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.binding.CustomerSanctionsCheckBinding;
import com.rensafen.mercari.fragment.BirthdayPickerDialogFragment;
import com.rensafen.mercari.models.CustomerSanctionsCheckModel;
import com.rensafen.mercari.util.Strings;

import java.util.Calendar;
import java.util.Date;

import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class SanctionCheckDialog extends AppCompatDialogFragment implements View.OnClickListener, BirthdayPickerDialogFragment.DateSetListener {
    public static final String TAG = "SanctionCheckDialog";

    /**
     * The class's simple name serves as the Bundle key for the model, so the saving and restoring
     * code in this class agree on it.
     */
    private static final String modelKey = CustomerSanctionsCheckModel.class.getSimpleName();

    /**
     * Subscriptions are added in onResume and cleared in onPause, so each resume has exactly one
     * live subscription to the model result.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private CustomerSanctionsCheckModel model;
    private CustomerSanctionsCheckBinding binding;
    private SanctionCheckListener listener;

    public static SanctionCheckDialog newInstance() {
        SanctionCheckDialog dialog = new SanctionCheckDialog();
        // The fragment is made non-cancelable before showing, and onCreateDialog repeats this on
        // the built dialog and blocks outside touches, so the dialog closes only through OK or
        // Cancel.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Returns true only when no fragment with TAG was found and a new dialog was shown; repeated
     * calls while one is present show nothing and return false.
     */
    public static boolean showIfAbsent(FragmentManager manager) {
        boolean showed = false;
        if (manager.findFragmentByTag(TAG) == null) {
            showed = true;
            newInstance().showDialog(manager);
        }
        return showed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh model is made only on first creation; after recreation the model saved in
        // onSaveInstanceState is used, so the entered birthday survives rotation.
        if (savedInstanceState == null) {
            model = new CustomerSanctionsCheckModel();
        } else {
            model = savedInstanceState.getParcelable(modelKey);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_sanction_check, null, false);
        // The binding is given the same model instance that is saved and observed, so edits
        // through the layout appear in both places.
        binding.setModel(model);

        UrlLinkMovementMethod movementMethod = new UrlLinkMovementMethod();
        // Any link tapped in the HTML caption opens the same guide page, whatever URL the link
        // holds.
        movementMethod.setUrlClickListener(this::onLinkClicked);

        binding.helpText.setText(Strings.fromHtml(getString(R.string.SanctionDialog_caption)));
        binding.helpText.setMovementMethod(movementMethod);
        binding.birthDateInput.setOnClickListener(this);

        builder.setView(binding.getRoot());
        builder.setTitle(R.string.SanctionDialog_title);

        builder.setPositiveButton(android.R.string.ok, this::onOkClicked);
        builder.setNegativeButton(android.R.string.cancel, this::onCancelClicked);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void onLinkClicked(TextView view, Uri url) {
        BaseActivity.gotoGuide(getActivity(), "1267");
    }

    private void onOkClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            // The model is read back from the binding and handed to the host; the dialog itself
            // then closes by the AlertDialog's default button handling.
            listener.onCheckPassed(binding.getModel());
        }
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onCheckCancelled();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement SanctionCheckListener; otherwise attaching fails
            // with a ClassCastException that names the context.
            listener = (SanctionCheckListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SanctionCheckDialogListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription starts in onResume, after the dialog has been shown, so the positive
        // button that setOkEnabled looks up already exists.
        subscriptions.add(model.observeResult().subscribe(this::setOkEnabled));
    }

    private void setOkEnabled(Boolean valid) {
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(valid);
    }

    @Override
    public void onPause() {
        // Clearing the subscriptions, instead of unsubscribing the composite, keeps it usable for
        // the next onResume.
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // The listener reference is dropped on detach so the dialog does not hold on to an
        // activity that is going away.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model has to be parcelable for this; onCreate reads it back with the same key.
        outState.putParcelable(modelKey, model);
    }

    public void showDialog(FragmentManager fm) {
        show(fm, TAG);
    }

    public interface SanctionCheckListener {
        void onCheckPassed(CustomerSanctionsCheckModel model);

        void onCheckCancelled();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.birthday_input) {
            FragmentManager fragmentManager = getFragmentManager();
            // The picker is shown only when none with its tag is present, so repeated taps do not
            // stack several pickers.
            if (fragmentManager.findFragmentByTag(BirthdayPickerDialogFragment.TAG) == null) {
                BirthdayPickerDialogFragment dialog = BirthdayPickerDialogFragment.newInstance();
                dialog.setListener(this);
                // The picker gets both a direct listener and this fragment as its target, so the
                // target link survives recreation.
                dialog.setTargetFragment(this, 200);
                dialog.show(fragmentManager, BirthdayPickerDialogFragment.TAG);
            }
        }
    }

    @Override
    public void onDateSelected(BirthdayPickerDialogFragment dialog, int year, int month, int dayOfMonth) {
        // Calendar.getInstance starts at the current moment and set changes only year, month and
        // day, so the time of day is kept; month is zero-based as in Calendar, for example year
        // 1990, month 0, day 15 means 15 January 1990.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        Date date = new Date(calendar.getTimeInMillis());
        binding.getModel().birthday.setDate(date);
    }
}
