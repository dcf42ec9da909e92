/*
 * Holds a set of keyword strings and, when submitted, shows them all in one toast, one per line.
 */
package com.rensafen.mercari.events;

import android.text.TextUtils;

import com.rensafen.mercari.ThisApplication;

import java.util.HashSet;

public class KeywordsEvent {

	private HashSet<String> keywords;

	public KeywordsEvent(HashSet<String> keywords) {
		this.keywords = keywords;
	}

	/**
	 * Returns false and shows nothing when the set is null or empty or app is null; lines follow
	 * the HashSet's iteration order.
	 */
	public boolean submitKeywords(ThisApplication app) {
		if (keywords == null || keywords.isEmpty() || app == null) {
			return false;
		}
		app.showToast(TextUtils.join("\n", keywords));
		return true;
	}
}
