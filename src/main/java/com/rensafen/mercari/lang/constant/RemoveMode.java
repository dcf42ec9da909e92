package com.rensafen.mercari.lang.constant;

/**
 * Whether a list's entries can be removed: not offered, offered but off, or on.
 */
public enum RemoveMode {
    REMOVE_MODE_DISABLE,
    REMOVE_MODE_OFF,
    REMOVE_MODE_ON
}
