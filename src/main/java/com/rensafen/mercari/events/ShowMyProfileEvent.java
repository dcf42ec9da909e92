package com.rensafen.mercari.events;

/**
 * Asks for the profile of the current user.
 */
public class ShowMyProfileEvent {
}
