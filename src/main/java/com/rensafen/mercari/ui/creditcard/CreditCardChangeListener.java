package com.rensafen.mercari.ui.creditcard;

import com.rensafen.mercari.models.creditcard.CardType;

/**
 * Receives card form events; onValidityChanged is sent only when a field passes.
 */
public interface CreditCardChangeListener {
    void onValidityChanged(ValidatedEditText validatedEditText);

    /**
     * Called when the detected card type changes, or with INVALID once the input becomes too short.
     */
    void onCardTypeChanged(CardType cardType);
}
