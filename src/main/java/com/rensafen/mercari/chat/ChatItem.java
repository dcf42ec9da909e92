/*
 * Common view of a chat list entry: its id, kind and creation time.
 */
package com.rensafen.mercari.chat;

import org.threeten.bp.ZonedDateTime;

public interface ChatItem {
    long getId();
    ChatItemType getType();
    ZonedDateTime getCreatedAt();
}
