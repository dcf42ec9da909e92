/*
 * Names which side of a trade a screen is for, selling or buying, and maps it to short lowercase
 * strings.
 */
package com.rensafen.mercari.chat;

/**
 * 購入の画面か出品の画面か。
 *
 */
enum TopicKind {
	Selling, Buying;
	
	String subject() {
		switch (this) {
		case Selling:
			return "sell";
		case Buying:
			return "buy";
		}
		return null;
	}

	String pascalPropertyValue() {
		switch (this) {
		case Selling:
			return "selling";
		case Buying:
			return "buying";
		}
		return null;
	}

	static TopicKind fromString(String value) {
		// Only the exact name "Selling" gives Selling; any other text, such as "selling", gives
		// Buying.
		if (value.equals(Selling.name())) { return Selling; }
		return Buying;
	}
}
