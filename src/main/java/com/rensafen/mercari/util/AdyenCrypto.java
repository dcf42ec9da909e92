/*
 * Prepares payment data on the client. encryptCardData fills the payment library's Card with
 * holder name, CVC, expiry, generation time and number, then serializes it encrypted with the
 * public key from publicKey; every failure returns null. createDeviceFingerprint gathers platform,
 * OS level, Android id and current locale into JSON and returns it Base64-encoded. The two methods
 * share no state.
 */
package com.rensafen.mercari.util;

import adyen.com.adyencse.pojo.Card;
import adyen.com.adyencse.encrypter.exception.EncrypterException;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.models.creditcard.CreditCard;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdyenCrypto {
	/**
	 * The payment provider's public key ("exponent|modulus" in hex). The system property
	 * mercari.adyen.key points it at a stand-in provider's; unset, the placeholder stays.
	 */
	private static String publicKey() {
		return System.getProperty("mercari.adyen.key", "YOUR_ADYEN_CSE_PUBLIC_KEY");
	}

	public static String encryptCardData(CreditCard creditCard, Destination destination, String key) {
		// publicKey falls back to a non-empty default, so this only returns null when the property
		// is set to a blank value; callers must handle a null result.
		if(Strings.isBlank(publicKey())) return null;

		// "A" is kept as the holder name unless a destination has both a first name and a family
		// name.
		String holderName = "A";
		if(destination != null &&
				!Strings.isBlank(destination.first_name) &&
				!Strings.isBlank(destination.family_name)) {
			holderName = destination.first_name + " " + destination.family_name;
		}

		Card encrypter = new Card();
		encrypter.setCardHolderName(holderName);
		encrypter.setCvc(creditCard.securityCode);
		encrypter.setExpiryMonth(creditCard.periodMonth);
		// The year is prefixed with "20", so a two-digit periodYear "27" becomes "2027".
		encrypter.setExpiryYear("20" + creditCard.periodYear);
		encrypter.setGenerationTime(new Date());
		// The card number is taken from the key argument, not from creditCard.
		encrypter.setNumber(key);
		// A library failure returns null, the same result as a blank key, so callers see a single
		// failure value.
		try {
			return encrypter.serialize(publicKey());
		} catch (EncrypterException | RuntimeException e) {
			// The library fails on a key without its "exponent|modulus" form by an index error.
			return null;
		}
	}

	public static String createDeviceFingerprint(Context context) {
		JSONObject jsonObject = new JSONObject();

		try {
			// When the id is null, deviceIdentifier is left out, because JSONObject.put drops the
			// key for a null value.
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			jsonObject.put("deviceFingerprintVersion", "1.0");
			jsonObject.put("platform", "android");
			jsonObject.put("osVersion", Build.VERSION.SDK_INT); // e.g. 21
			jsonObject.put("sdkVersion", "1.2.0");
			jsonObject.put("deviceIdentifier", androidId);
			jsonObject.put("locale", getCurrentLocale(context));
		} catch (JSONException e) {
			Logger.error("ADYEN", "Token could not be created", e);
			// A JSON failure returns an empty string, not null.
			return "";
		}

		// Encode to Base64
		byte[] bytes = jsonObject.toString().getBytes(Charset.forName("UTF-8"));
		// NO_WRAP keeps the Base64 output on one line with no trailing newline.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static Locale getCurrentLocale(Context context) {
		// From API 24 the configuration holds a locale list and the first entry is used; older
		// levels expose a single locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.getResources().getConfiguration().getLocales().get(0);
		}
		return context.getResources().getConfiguration().locale;
	}
}
