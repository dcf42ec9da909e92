/*
 * One check whose result ValidationChain inspects; enabled false marks a failure.
 */
package com.rensafen.mercari.validation;

import com.rensafen.mercari.models.ValidationResult;

public interface Validator {
    ValidationResult check();
}
