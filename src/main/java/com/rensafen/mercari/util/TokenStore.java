/*
 * Wraps the "TOKENS" SharedPreferences file with static get, put and remove helpers. Each call
 * fetches the preferences from the application instance again, and writes go through apply.
 * getOrCreateUuid builds on these helpers to keep one persistent install UUID.
 */
package com.rensafen.mercari.util;

import android.content.SharedPreferences;

import com.rensafen.mercari.ThisApplication;

import java.util.UUID;

public class TokenStore {
	public static SharedPreferences getPrefs() {
		return ThisApplication.getInstance().getSharedPreferences("TOKENS", 0);
	}

	public static String getString(String key) {
		return getStringOrDefault(key, null);
	}

	public static String getStringOrDefault(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}

	public static SharedPreferences.Editor getEditor() {
		return getPrefs().edit();
	}

	public static void putString(String key, String value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later getString sees the value right away.
		getEditor().putString(key, value).apply();
	}

	/**
	 * Removing "uuid" makes the next getOrCreateUuid call generate a new value.
	 */
	public static void remove(String key) {
		getEditor().remove(key).apply();
	}

	/**
	 * It creates an unique uuid and stores it in shared preferences. The stored uuid is returned in next calls.
	 */
	public static synchronized String getOrCreateUuid() {
		// synchronized keeps two callers in this process from both seeing null and storing
		// different UUIDs.
		String storedUuid = TokenStore.getString("uuid");
		if(storedUuid == null) {
			String uuid = UUID.randomUUID().toString();
			TokenStore.putString("uuid", uuid);
			return uuid;
		}else{
			return storedUuid;
		}
	}
}
