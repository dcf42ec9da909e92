package com.rensafen.mercari.events;

/**
 * Asks for the follow list of the current user.
 */
public class ShowFollowEvent {
}
