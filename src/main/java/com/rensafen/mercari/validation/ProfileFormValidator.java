/*
 * Checks six profile fields in order, storing the message resource id for the first empty one in
 * position and moving focus to it; title is never set.
 */
package com.rensafen.mercari.validation;

import android.widget.EditText;

import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.InputValidator;

import uk.mercariapp.mercari.R;

public class ProfileFormValidator {
  public ProfileFormValidator() {
  }

  public static ValidationResult validateProfileForm(EditText birthday, EditText firstName, EditText familyName, EditText address1, EditText city, EditText zipCode) {
    ValidationResult error = new ValidationResult();
    if(!InputValidator.isFieldNotEmpty(birthday)) {
      // Unlike the other fields, an empty birthday does not get focus.
      error.position = R.string.vdt_birthday_no_input;
    } else if(!InputValidator.isFieldNotEmpty(firstName)) {
      error.position = R.string.vdt_firstname_no_input;
      firstName.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(familyName)) {
      error.position = R.string.vdt_familyname_no_input;
      familyName.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(address1)) {
      error.position = R.string.vdt_address_no_input;
      address1.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(city)) {
      error.position = R.string.vdt_city_no_input;
      city.requestFocus();
    } else if(!InputValidator.isFieldNotEmpty(zipCode)) {
      // An empty zip code reports the invalid-zip-code message.
      error.position = R.string.vdt_zip_code_invalid;
      zipCode.requestFocus();
    }

    // Returned as constructed when every field is filled.
    return error;
  }
}
