/*
 * Pairs a Destination with a SAVE or EDIT status; both fields are final and are set once in the
 * constructor.
 */
package com.rensafen.mercari.events;

import com.rensafen.mercari.models.Destination;

public class DestinationEvent {

	public final Destination destination;
	public final EventStatus status;

	public DestinationEvent(Destination destination, EventStatus status) {
		this.destination = destination;
		this.status = status;
	}

	public enum EventStatus {
		SAVE, EDIT;
	}
}
