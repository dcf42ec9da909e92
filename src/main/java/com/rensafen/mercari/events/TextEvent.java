/*
 * Event payload holding one public, mutable text string set at construction.
 */
package com.rensafen.mercari.events;

public class TextEvent {

	public String text;

	public TextEvent(String text) {
		this.text = text;
	}
}
