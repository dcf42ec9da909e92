/*
 * Checks five address fields in a fixed order and reports only the first empty one, as a message
 * resource id in position plus a field key in title, moving focus to that field.
 */
package com.rensafen.mercari.validation;

import android.widget.EditText;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.InputValidator;

import uk.mercariapp.mercari.R;

public class AddressFormValidator {
  public AddressFormValidator() {
  }

  public static ValidationResult validateAddressForm(EditText firstName, EditText familyName, EditText address1, EditText city, EditText zipCode) {
    ValidationResult error = new ValidationResult();
    if(!InputValidator.isFieldNotEmpty(firstName)) {
      // position carries a string resource id here, not an index.
      error.position = R.string.vdt_firstname_no_input;
      error.title = "first_name";
      firstName.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(familyName)) {
      error.position = R.string.vdt_familyname_no_input;
      error.title = "family_name";
      familyName.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(address1)) {
      error.position = R.string.vdt_address_no_input;
      error.title = "address1";
      address1.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(city)) {
      error.position = R.string.vdt_city_no_input;
      error.title = "city";
      city.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(zipCode)) {
      error.position = R.string.vdt_zip_code_invalid;
      error.title = "zipcode";
      zipCode.requestFocus();
    }

    // With every field filled, the result is returned as constructed, with no message or title
    // set.
    return error;
  }
}
