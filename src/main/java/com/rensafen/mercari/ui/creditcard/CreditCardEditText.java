/*
 * Card number field that, on each edit of four or more characters, detects the card type,
 * reformats the text in place while keeping the caret sensible, and reports validity. Shorter
 * input drops the detected type and sends the change listener INVALID once. Results go to the
 * validation listener, and a full-length number passing the CardUtils check also triggers
 * onValidityChanged. cardType is the state shared between typing and getCardType, while submit
 * validation detects the type afresh from the text.
 */
package com.rensafen.mercari.ui.creditcard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.creditcard.CardType;
import com.rensafen.mercari.util.CardUtils;

import uk.mercariapp.mercari.R;

public class CreditCardEditText extends ValidatedEditText {
    /**
     * Caret position after the last reformat; comparing it with the new caret tells forward typing
     * from deletion.
     */
    private int lastSelection;
    private CardType cardType;

    public CreditCardEditText(Context context) {
        super(context);
        lastSelection = 0;
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastSelection = 0;
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastSelection = 0;
        init();
    }

    @Override
    void init() {
        super.init();
        // Runs after the base init, so the number input type and the watcher stay in place.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String inputText = s.toString();
        // Below four characters no type is detected; the null check makes the INVALID notice fire
        // only when leaving a detected type.
        if (inputText.length() >= 4) {
            validateInput(inputText);
        } else {
            if (cardType != null) {
                cardType = null;
                requireChangeListener();
                changeListener.onCardTypeChanged(CardType.INVALID);
            }
        }
    }

    @Override
    void validateInput(String inputText) {
        // detect card type from input text
        requireValidationListener();
        CardType detectedCardTYpe = CardUtils.detectCardType(inputText);

        // invalid card type
        if (detectedCardTYpe.equals(CardType.INVALID)) {
            // An undetectable prefix is reported invalid with no message and leaves the stored
            // type unchanged.
            validationListener.onValidationResult(false, null);
            valid = false;
            return;
        }

        // notify card type changed
        if (cardType != detectedCardTYpe) {
            requireValidationListener();
            changeListener.onCardTypeChanged(detectedCardTYpe);
        }
        cardType = detectedCardTYpe;

        // format input text
        String formattedText = CardUtils.formatCardNumber(inputText, cardType);
        if (!inputText.equalsIgnoreCase(formattedText)) {
            int nSelection = getSelectionStart();
            // Removing the watcher stops setText from calling afterTextChanged and re-entering
            // this method.
            removeTextChangedListener(this);
            setText(formattedText);
            // Example: when typing a fifth digit with the caret at 5, if formatting turns 41115
            // into 4111 5, index 4 is now a space and lastSelection was lower, so the caret moves
            // to 6, after the new digit. While deleting, the caret has moved back, so no jump
            // happens.
            if (nSelection > 0) {
                int spaceIndex = nSelection - 1;
                int spaceOffset = formattedText.indexOf(" ", spaceIndex);
                if (spaceOffset == spaceIndex && lastSelection < nSelection) {
                    nSelection++;
                }
            }
            // Clamped because the formatted text can be shorter than the old caret position.
            if (nSelection >= formattedText.length()) {
                setSelection(formattedText.length());
            } else {
                setSelection(nSelection);
            }
            // add listener again
            addTextChangedListener(this);
            lastSelection = nSelection;
        }

        // An UNKNOWN type is still formatted but is never reported valid while typing.
        if (cardType.equals(CardType.UNKNOWN)) {
            validationListener.onValidationResult(false, null);
            valid = false;

            return;
        }

        // check card valid
        int maxLen = CardUtils.maxCardLength(cardType);
        // The number check runs only once the formatted text reaches the type's maximum length;
        // option.position carries the string resource of the error.
        if (formattedText.length() >= maxLen) {
            if (CardUtils.isValidCardNumber(formattedText)) {
                validationListener.onValidationResult(true, null);
                changeListener.onValidityChanged(this);
                valid = true;
            } else {
                ValidationResult option = new ValidationResult();
                option.position = R.string.vdt_card_num_not_valid;
                validationListener.onValidationResult(false, option);
                valid = false;
            }
        } else {
            validationListener.onValidationResult(false, null);
            valid = false;
        }
    }

    @Override
    public void validateOnSubmit() {
        // detect card type from input text
        String inputText = getText().toString();
        CardType detectedCardTYpe = CardUtils.detectCardType(inputText);

        // invalid card type
        if (detectedCardTYpe.equals(CardType.INVALID)) {
            ValidationResult option = new ValidationResult();
            option.position = R.string.vdt_card_num_not_input;
            validationListener.onValidationResult(false, option);
            valid = false;
            return;
        }

        String formattedText = CardUtils.formatCardNumber(inputText, detectedCardTYpe);
        if (formattedText.length() < CardUtils.maxCardLength(detectedCardTYpe)) {
            ValidationResult option = new ValidationResult();
            option.position = R.string.vdt_card_num_not_input;
            validationListener.onValidationResult(false, option);
            valid = false;
            return;
        }

        if (detectedCardTYpe.equals(CardType.UNKNOWN)) {
            if (CardUtils.isValidCardNumber(formattedText)) {
                validationListener.onValidationResult(true, null);
                valid = true;
            } else {
                ValidationResult option = new ValidationResult();
                option.position = R.string.vdt_card_num_not_valid;
                validationListener.onValidationResult(false, option);
                valid = false;
            }
        }
    }

    public CardType getCardType() {
        return cardType;
    }
}
