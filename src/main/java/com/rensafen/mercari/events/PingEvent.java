/*
 * Carries no data; posting an instance only signals by its type.
 */
package com.rensafen.mercari.events;

public class PingEvent {

	// Empty
}
