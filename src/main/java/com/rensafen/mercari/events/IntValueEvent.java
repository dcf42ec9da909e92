/*
 * Event payload made of one mutable int, set in the constructor.
 */
package com.rensafen.mercari.events;

public class IntValueEvent {
	public int value;

	public IntValueEvent(int value) {
		this.value = value;
	}
}
