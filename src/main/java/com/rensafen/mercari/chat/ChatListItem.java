package com.rensafen.mercari.chat;

import com.rensafen.mercari.util.DateTimeUtils;

import org.threeten.bp.ZonedDateTime;

/**
 * One chat message as a row of the list; the type says which side and which kind of row.
 */
public class ChatListItem implements ChatItem {
    private final ChatMessage item;
    private final ChatItemType type;

    public ChatListItem(ChatMessage item, ChatItemType type) {
        this.item = item;
        this.type = type;
    }

    public ChatMessage getItem() {
        return item;
    }

    @Override
    public long getId() {
        return item.id;
    }

    @Override
    public ChatItemType getType() {
        return type;
    }

    @Override
    public ZonedDateTime getCreatedAt() {
        return DateTimeUtils.dateToLondon(item.created);
    }
}
