/*
 * Has no fields or methods; only its type is meaningful when posted.
 */
package com.rensafen.mercari.events;

public class TriggerEvent {

	// Empty
}
