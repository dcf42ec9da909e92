package com.rensafen.mercari.chat;

/**
 * Creates {@link ChatScreen} instances.
 */
public interface ChatScreenFactory {
    /**
     * Create a new chat screen.
     *
     * @param itemId ID of the item being discussed.
     * @param guestId ID of the guest.
     * @return the chat screen.
     */
    ChatScreen create(String itemId, String guestId);
}
