/*
 * Wraps a single mutable int value so it can travel as an event payload.
 */
package com.rensafen.mercari.events;

public class CountEvent {
	public int value;

	public CountEvent(int value) {
		this.value = value;
	}
}
