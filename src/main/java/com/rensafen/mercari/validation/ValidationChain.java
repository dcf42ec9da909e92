package com.rensafen.mercari.validation;

import com.rensafen.mercari.models.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class ValidationChain {
    List<Validator> validators = new ArrayList<>();

    private ValidationChain() {
    }

    public static ValidationChain create() {
        return new ValidationChain();
    }

    public ValidationChain addRule(Validator rule) {
        this.validators.add(rule);
        return this;
    }

    /**
     * Runs rules in the order they were added and returns the first result whose enabled is false;
     * later rules are skipped. An empty or passing chain returns a fresh ValidationResult.
     */
    public ValidationResult validate() {
        for (Validator validator : this.validators) {
            ValidationResult validationError = validator.check();
            if (!validationError.enabled) {
                return validationError;
            }
        }
        return new ValidationResult();
    }
}
