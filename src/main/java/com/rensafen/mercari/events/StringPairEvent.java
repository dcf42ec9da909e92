/*
 * Carries a mutable key and value string pair as one event payload.
 */
package com.rensafen.mercari.events;

public class StringPairEvent {
	public String key;
	public String value;

	public StringPairEvent(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
