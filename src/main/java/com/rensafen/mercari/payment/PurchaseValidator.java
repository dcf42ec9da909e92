/*
 * Checks a purchase before submission, payment first and then address. A failed check writes a
 * message resource into position, the failing field into title, and false into enabled.
 */
package com.rensafen.mercari.payment;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.models.Purchase;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.validation.Validator;

import uk.mercariapp.mercari.R;

public class PurchaseValidator implements Validator {
    Purchase purchase;
    String address;

    public PurchaseValidator(Purchase purchase, String address) {
        this.purchase = purchase;
        this.address = address;
    }

    protected void validatePayment(Purchase data, ValidationResult result) {
        String type = data.getPaymentMethod();
        if (!InputValidator.isNotEmpty(type)) {
            result.position = R.string.vdt_payment_not_selected;
            result.title = "payment";
            result.enabled = false;
        } else if ("point_paid".equals(type) && data.getFinalPaymentPrice() > 0) {
            result.position = R.string.difficult_error;
            result.title = "other";
            result.enabled = false;
        }
    }

    protected void validateAddress(String address, ValidationResult result) {
        // addressが未設定
        if (!InputValidator.isNotEmpty(address)) {
            result.position = R.string.vdt_distination_not_input;
            result.title = "address";
            result.enabled = false;
        }
    }

    @Override
    public ValidationResult check() {
        ValidationResult result = new ValidationResult();
        validatePayment(purchase, result);
        // Once the payment check has set enabled to false, the address is not checked, so the
        // result carries only the first failure.
        if (!result.enabled) {
            return result;
        }
        validateAddress(address, result);
        return result;
    }
}
