package com.rensafen.mercari.validation;

import com.rensafen.mercari.models.Option2;

/**
 * A single rule. check() must never return null, because ValidationChain reads its enabled field.
 */
public interface Validator {
    Option2 check();
}
