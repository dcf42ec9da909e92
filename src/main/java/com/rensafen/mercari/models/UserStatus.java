package com.rensafen.mercari.models;

/**
 * The current user's part in an item: its seller, its buyer, or neither.
 */
public enum UserStatus {
    SELLER,
    BUYER,
    DEFAULT
}
