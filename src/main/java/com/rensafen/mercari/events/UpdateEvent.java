/*
 * An empty event class; subscribers react to its type alone.
 */
package com.rensafen.mercari.events;

public class UpdateEvent {

    // Empty
}
