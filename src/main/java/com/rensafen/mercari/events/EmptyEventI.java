package com.rensafen.mercari.events;

/**
 * Tells that an item detail screen has been shown.
 */
public class EmptyEventI {
}
