/*
 * Wraps one mutable String, set in the constructor, as an event payload.
 */
package com.rensafen.mercari.events;

public class StringEvent {

	public String text;

	public StringEvent(String text) {
		this.text = text;
	}
}
