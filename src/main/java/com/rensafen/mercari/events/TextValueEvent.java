/*
 * Holds one public text string, assigned by the constructor, as event data.
 */
package com.rensafen.mercari.events;

public class TextValueEvent {

	public String text;

	public TextValueEvent(String text) {
		this.text = text;
	}
}
