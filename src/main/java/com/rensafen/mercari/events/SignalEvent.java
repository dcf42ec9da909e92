/*
 * An empty event type that carries nothing but its class.
 */
package com.rensafen.mercari.events;

public class SignalEvent {

	// Empty
}
