package com.rensafen.mercari.events;

/**
 * Asks for the purchases of the current user.
 */
public class ShowMyPurchasesEvent {
}
