package com.rensafen.mercari.events;

/**
 * Asks for the listings of the current user.
 */
public class ShowMyListingsEvent {
}
