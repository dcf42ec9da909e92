package com.rensafen.mercari.events;

/**
 * Asks the item detail screen to load its item again.
 */
public class ItemDetailReloadEvent {
}
