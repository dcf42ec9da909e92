/*
 * Stores a per-item on/off tracking flag as a boolean in the "common_pref" SharedPreferences file,
 * keyed by the item id.
 */
package com.rensafen.mercari.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackingPrefs {
	public static boolean isTrackingEnabled(Context context, int itemId) {
		SharedPreferences sp = context.getSharedPreferences("common_pref", 0);
		// An item that has never been set reads as disabled.
		return sp.getBoolean(trackingKey(itemId), false);
	}

	public static void setTrackingEnabled(Context context, int itemId, boolean enabled) {
		SharedPreferences sp = context.getSharedPreferences("common_pref", 0);
		sp.edit()
				.putBoolean(trackingKey(itemId), enabled)
				.apply();
	}

	private static String trackingKey(int itemId) {
		// Item 42 gives the key "tracking_state?42".
		return "tracking_state?" + itemId;
	}
}
