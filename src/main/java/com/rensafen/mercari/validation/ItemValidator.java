package com.rensafen.mercari.validation;

import android.content.Context;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.models.Option2;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * Each check returns null when the value passes. Otherwise it returns an Option2 with the message
 * in subtitle and the sheet key in title.
 */
public class ItemValidator {
    /**
     * If photos are required, 0 photos fails. If not required, 0 gives the two-photo message and 1
     * gives the one-photo message. Any other case passes.
     */
    public static Option2 validatePhotoCount(int photoCount, boolean photoRequired) {
        Option2 error = null;
        if (photoCount < 1 && photoRequired) {
            error = new Option2();
            error.subtitle = ThisApplication.getInstance().getString(R.string.vdt_item_no_photo);
            error.title = "photo";
        } else if (photoCount < 2 && !photoRequired) {
            error = new Option2();
            error.subtitle = ThisApplication.getInstance().getString(photoCount < 1 ? R.string.vdt_item_min_two_photo : R.string.vdt_item_min_one_photo);
            error.title = "photo";
        }
        return error;
    }

    public static Option2 validateRequired(String value, int errorMessageId, String sheetId) {
        Option2 error = null;
        if (!InputValidator.isNotEmpty(value)) {
            error = new Option2();
            error.subtitle = ThisApplication.getInstance().getString(errorMessageId);
            error.title = sheetId;
        }
        return error;
    }

    /**
     * Fails whenever nowValue is positive and formats that value into the message. Zero and
     * negatives pass.
     */
    public static Option2 validateMinimum(int nowValue, int errorMessageId, String sheetId) {
        Option2 error = null;
        if (nowValue > 0) {
            error = new Option2();
            error.subtitle = ThisApplication.getInstance().getString(errorMessageId, new Object[]{Integer.valueOf(nowValue)});
            error.title = sheetId;
        }
        return error;
    }

    /**
     * Bounds are inclusive: with min 1 and max 40, lengths 1 to 40 pass, while 0 and 41 fail.
     * input must be non-null.
     */
    public static Option2 validateLength(String input, int min, int max, String message, String sheetId) {
        int length = input.length();
        Option2 error = null;
        if (length < min || max < length) {
            error = new Option2();
            error.subtitle = message;
            error.title = sheetId;
        }
        return error;
    }

    public static Option2 validateSelectionRequired(String value, int errorMessageId, String sheetId) {
        Context app = ThisApplication.getInstance();
        Option2 error = null;
        // Fails only when value equals the exhibit_require string. Null or any other text passes.
        if (app.getString(R.string.exhibit_require).equals(value)) {
            String fieldTitle = app.getString(errorMessageId);
            error = new Option2();
            error.subtitle = app.getString(R.string.please_select_a, new Object[]{fieldTitle});
            error.title = sheetId;
        }
        return error;
    }

    public static Option2 validateBlank(String value, int errorMessageId, String sheetId) {
        Option2 error = null;
        if (Strings.isBlank(value)) {
            Context app = ThisApplication.getInstance();
            String fieldTitle = app.getString(errorMessageId);
            error = new Option2();
            error.subtitle = app.getString(R.string.please_select_a, new Object[]{fieldTitle});
            error.title = sheetId;
        }
        return error;
    }

    public static Option2 validateNonZeroId(Integer id, int errorMessageId, String sheetId) {
        Option2 error = null;
        // Both null and 0 count as no selection.
        if (id == null || id.intValue() == 0) {
            Context app = ThisApplication.getInstance();
            String fieldName = app.getString(errorMessageId);
            error = new Option2();
            error.subtitle = app.getString(R.string.please_select_a, new Object[]{fieldName});
            error.title = sheetId;
        }
        return error;
    }

    public static Option2 validatePrice(String price) {
        // Only emptiness is checked. price must be non-null, and its content is not parsed.
        if (price.length() <= 0) {
            Option2 error = new Option2();
            error.subtitle = ThisApplication.getInstance().getString(R.string.vdt_item_price_no_input);
            error.title = "price";
            return error;
        }
        return null;
    }
}
