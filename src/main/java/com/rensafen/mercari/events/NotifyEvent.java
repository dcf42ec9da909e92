/*
 * A field-less event type whose class alone is its meaning.
 */
package com.rensafen.mercari.events;

public class NotifyEvent {

	// Empty
}
