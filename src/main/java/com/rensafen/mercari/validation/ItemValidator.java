/*
 * Item listing checks that each build a ValidationResult from localized strings of the application
 * instance, or return null on success. Every result names the offending sheet in title; messages
 * come from resource ids, except validateLength, which takes its message text ready-made. The
 * methods are independent, so callers choose which to run and in what order.
 */
package com.rensafen.mercari.validation;

import android.content.Context;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.models.ValidationResult;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * Each check returns null when the value passes. Otherwise it returns an ValidationResult with the message
 * in subtitle and the sheet key in title.
 */
public class ItemValidator {
    public static ValidationResult validatePhotoCount(int photoCount, boolean photoRequired) {
        ValidationResult error = null;
        // Cases: required with 0 photos gives vdt_item_no_photo; not required with 0 gives
        // vdt_item_min_two_photo and with 1 gives vdt_item_min_one_photo; required with 1 or more,
        // or any case with 2 or more, passes.
        if (photoCount < 1 && photoRequired) {
            error = new ValidationResult();
            error.subtitle = ThisApplication.getInstance().getString(R.string.vdt_item_no_photo);
            error.title = "photo";
        } else if (photoCount < 2 && !photoRequired) {
            error = new ValidationResult();
            error.subtitle = ThisApplication.getInstance().getString(photoCount < 1 ? R.string.vdt_item_min_two_photo : R.string.vdt_item_min_one_photo);
            error.title = "photo";
        }
        return error;
    }

    public static ValidationResult validateRequired(String value, int errorMessageId, String sheetId) {
        ValidationResult error = null;
        if (!InputValidator.isNotEmpty(value)) {
            error = new ValidationResult();
            error.subtitle = ThisApplication.getInstance().getString(errorMessageId);
            error.title = sheetId;
        }
        return error;
    }

    public static ValidationResult validateMinimum(int nowValue, int errorMessageId, String sheetId) {
        ValidationResult error = null;
        // Any positive value fails and is passed as the format argument, so 3 yields the message
        // formatted with 3; zero or negative passes.
        if (nowValue > 0) {
            error = new ValidationResult();
            error.subtitle = ThisApplication.getInstance().getString(errorMessageId, new Object[]{Integer.valueOf(nowValue)});
            error.title = sheetId;
        }
        return error;
    }

    public static ValidationResult validateLength(String input, int min, int max, String message, String sheetId) {
        int length = input.length();
        ValidationResult error = null;
        // Bounds are inclusive: with min 1 and max 40, lengths 1 through 40 pass while 0 or 41
        // fail.
        if (length < min || max < length) {
            error = new ValidationResult();
            error.subtitle = message;
            error.title = sheetId;
        }
        return error;
    }

    public static ValidationResult validateSelectionRequired(String value, int errorMessageId, String sheetId) {
        Context app = ThisApplication.getInstance();
        ValidationResult error = null;
        // Fails only when value equals the exhibit_require placeholder text, so a null value
        // passes; errorMessageId names the field and is inserted into please_select_a.
        if (app.getString(R.string.exhibit_require).equals(value)) {
            String fieldTitle = app.getString(errorMessageId);
            error = new ValidationResult();
            error.subtitle = app.getString(R.string.please_select_a, new Object[]{fieldTitle});
            error.title = sheetId;
        }
        return error;
    }

    public static ValidationResult validateBlank(String value, int errorMessageId, String sheetId) {
        ValidationResult error = null;
        // Same message shape as validateSelectionRequired, but triggered by a blank value instead
        // of the placeholder.
        if (Strings.isBlank(value)) {
            Context app = ThisApplication.getInstance();
            String fieldTitle = app.getString(errorMessageId);
            error = new ValidationResult();
            error.subtitle = app.getString(R.string.please_select_a, new Object[]{fieldTitle});
            error.title = sheetId;
        }
        return error;
    }

    public static ValidationResult validateNonZeroId(Integer id, int errorMessageId, String sheetId) {
        ValidationResult error = null;
        // Null and 0 both count as nothing selected.
        if (id == null || id.intValue() == 0) {
            Context app = ThisApplication.getInstance();
            String fieldName = app.getString(errorMessageId);
            error = new ValidationResult();
            error.subtitle = app.getString(R.string.please_select_a, new Object[]{fieldName});
            error.title = sheetId;
        }
        return error;
    }

    public static ValidationResult validatePrice(String price) {
        // Only an empty string fails; the content is not checked for being a number.
        if (price.length() <= 0) {
            ValidationResult error = new ValidationResult();
            error.subtitle = ThisApplication.getInstance().getString(R.string.vdt_item_price_no_input);
            error.title = "price";
            return error;
        }
        return null;
    }
}
