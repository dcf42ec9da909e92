/*
 * Static checks for form input: emptiness, exact length, an email pattern, matching password
 * fields and a numeric comparison. Blankness is judged by Strings.isBlank.
 */
package com.rensafen.mercari.util;

import android.widget.EditText;

// Utilites for validating user input values
public class InputValidator {
	public static boolean isFieldNotEmpty(EditText editText) {
		// A null field counts as empty instead of throwing.
		if (editText == null) return false;
		return isNotEmpty(editText.getText().toString());
	}
	public static boolean isNotEmpty(String value) {
		return !Strings.isBlank(value);
	}

	public static boolean hasLength(String text, int length) {
		// Blank text fails even when its length matches: "   " with length 3 returns false.
		return !Strings.isBlank(text) && text.length() == length;
	}

	public static boolean isFieldValidEmail(EditText emailField) {
		if (emailField == null) return false;
		return isValidEmail(emailField.getText().toString());
	}

	public static boolean isValidEmail(String value) {
		return (value != null && value.matches("([a-zA-Z0-9_.+\\-]+)@(([a-zA-Z0-9_\\-]+\\.)+[a-zA-Z0-9_.+\\-]+)"));
	}

	public static boolean areFieldsEqual(EditText password, EditText passwordVerification) {
		// Both fields must be non-null; there is no null check here.
		String firstValue = password.getText().toString();
		String secondValue = passwordVerification.getText().toString();
		if (Strings.isBlank(firstValue) || Strings.isBlank(secondValue)) return false;
		else {
			// The raw texts are compared without trimming, so "abc" and "abc " differ.
			return Strings.equalsNullSafe(firstValue, secondValue);
		}
	}
	public static boolean isLessThanInt(String msg,int that){

		// A null or non-numeric msg throws NumberFormatException. isLessThanInt("5", 3) returns
		// true, because 3 < 5.
		int msgInt=Integer.parseInt(msg);
		return that < msgInt;
	}

}
