package com.rensafen.mercari.events;

/**
 * Asks for the liked and viewed items of the current user.
 */
public class ShowMyLikesAndViewsEvent {
}
