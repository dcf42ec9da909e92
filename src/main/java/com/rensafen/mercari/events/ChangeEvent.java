/*
 * An event type with no fields, so it carries only its class.
 */
package com.rensafen.mercari.events;

public class ChangeEvent {

    // Empty
}
