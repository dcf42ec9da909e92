/*
 * Shows a dialog where the user types an offer in whole units. newInstance stores the UserOffer in
 * the arguments, onCreate reads it back, and onAttach requires the host context to be a
 * MakeOfferListener. Once the dialog is shown, a TextWatcher checks each edit against the offer's
 * amounts and enables or disables the positive button. Pressing that button sends a new offer,
 * with the amount in hundredths, to the listener along with the fragment's tag.
 */
package com.rensafen.mercari.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.rensafen.mercari.models.UserOffer;
import com.rensafen.mercari.mvvm.custom.views.CustomTextInputLayout;

import uk.mercariapp.mercari.R;

public class MakeOfferDialogFragment extends DialogFragment {

    /**
     * The watcher is created once per fragment and kept, so onDialogShown can detach it before
     * attaching it again and leave only one copy on the input.
     */
    private TextWatcher textWatcher;
    public static final String OFFER_ARG_KEY = "offer_bundle" + MakeOfferDialogFragment.class.getSimpleName();

    private UserOffer offer;

    public static MakeOfferDialogFragment newInstance(final UserOffer offer) {
        final MakeOfferDialogFragment dialogFragment = new MakeOfferDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(OFFER_ARG_KEY, offer);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateDialog reads fields of offer, so the arguments must come from newInstance.
        offer = getArguments().getParcelable(OFFER_ARG_KEY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement MakeOfferListener, and the
            // exception that replaces it names the host.
            listener = (MakeOfferListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MakeOfferDialogFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Amounts are held in hundredths, so the helper shows the price in whole units through
        // integer division; for example, 1999 becomes 19.
        String helperText = getString(R.string.make_offer_helper, offer.productAmount / 100);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_make_offer, null);
        CustomTextInputLayout layout = (CustomTextInputLayout) view.findViewById(R.id.make_offer_input_layout);
        setErrorState(layout, false, helperText);
        final TextInputEditText textInput = (TextInputEditText) view.findViewById(R.id.make_offer_input);
        builder.setView(view);
        builder.setTitle(R.string.make_offer_title)
                .setPositiveButton(R.string.make_offer_yes, (dialog, which) -> MakeOfferDialogFragment.this.submitOffer(textInput, dialog, which))
                .setNegativeButton(R.string.make_offer_no, null);
        final AlertDialog dialog = builder.create();
        // This asks for the soft keyboard to show when the dialog window takes focus;
        // onViewCreated sets the same mode again.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Button setup waits for the show listener because AlertDialog only returns its buttons
        // from getButton once the dialog is shown.
        dialog.setOnShowListener(dialogInterface -> MakeOfferDialogFragment.this.onDialogShown(dialog, textInput, layout, helperText, dialogInterface));
        return dialog;
    }

    private void submitOffer(TextInputEditText textInput, DialogInterface dialog, int which) {
        if (listener != null) {
            // This builds a new UserOffer from the stored offer and sets its amount to the entered
            // whole units times 100, so "12" becomes 1200.
            UserOffer model = new UserOffer(offer);
            String amount = textInput.getText().toString();
            model.offerAmount = Integer.parseInt(amount) * 100;
            listener.onOfferSubmitted(model, getTag());
        }
    }

    private void onDialogShown(final AlertDialog dialog, TextInputEditText textInput, CustomTextInputLayout layout, String helperText, DialogInterface dialogInterface) {
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColorStateList(button.getContext(), R.color.selector_offer_dialog_color));
        // The button starts disabled, so an empty field cannot be submitted; only the watcher
        // enables it.
        button.setEnabled(false);
        if (textWatcher != null) {
            textInput.removeTextChangedListener(textWatcher);
        } else {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // offer amount in hundredths of the currency unit
                    try {
                        // Multiplying by 100L widens the value to long before the product is
                        // taken.
                        long amount = Integer.parseInt(editable.toString()) * 100L;
                        // Anything under 300 or under suggestedAmount is too low. With
                        // productAmount 2000 and suggestedAmount 800, "5" (500) is too low; "20"
                        // (2000) equals the price, so it shows the helper text but stays disabled;
                        // "25" is too high; and "12" enables the button.
                        if (amount < 300 || amount < offer.suggestedAmount) {
                            setErrorState(layout, true, getString(R.string.make_offer_error_too_low));
                            button.setEnabled(false);
                        } else {
                            if(amount == offer.productAmount) {
                                setErrorState(layout, false, helperText);
                                button.setEnabled(false);
                            } else if(amount > offer.productAmount) {
                                setErrorState(layout, true, getString(R.string.make_offer_error_too_high));
                                button.setEnabled(false);
                            } else {
                                setErrorState(layout, false, helperText);
                                button.setEnabled(true);
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        // Text that is not an integer, including an empty field, restores the
                        // helper text and disables the button.
                        setErrorState(layout, false, helperText);
                        button.setEnabled(false);
                    }
                }
            };
        }
        textInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Both branches pass the text to setError; the flag only picks the error style or the success
     * style, and the success style is how plain helper text is shown.
     */
    private void setErrorState(CustomTextInputLayout layout, boolean error, String errorStringId) {
        if (error) {
            layout.setErrorTextAppearance(R.style.TextInputLayoutError);
            layout.setError(errorStringId);
        } else {
            layout.setErrorTextAppearance(R.style.TextInputLayoutSuccess);
            layout.setError(errorStringId);
        }
    }

    private MakeOfferListener listener;

    /**
     * Receives the offer entered in the dialog together with the fragment's tag.
     */
    public interface MakeOfferListener {
        void onOfferSubmitted(UserOffer offer, String origin);
    }

}
