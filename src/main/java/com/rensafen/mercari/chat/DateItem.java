/*
 * Chat list entry marking a date separator on either side of the conversation. The constructor
 * rejects a null time and any type other than ME_DATE or OTHER_DATE. It uses the time's epoch
 * milliseconds as the id, so two separators for the same instant share an id.
 */
package com.rensafen.mercari.chat;

import org.threeten.bp.ZonedDateTime;

public class DateItem implements ChatItem {
    private final ChatItemType type;
    private final ZonedDateTime created;

    private final long epochMillis;

    /**
     * Returns false for null rather than throwing.
     */
    public static boolean isDateType(ChatItemType type) {
        return (type != null &&
                (type == ChatItemType.ME_DATE ||
                        type == ChatItemType.OTHER_DATE));
    }

    public DateItem(ChatItemType type, ZonedDateTime created) {
        if (!isDateType(type)) {
            throw new IllegalArgumentException("type must be either either " +
                    "ChatItemType.ME_DATE or ChatItemType.OTHER_DATE");
        }
        if (created == null) {
            throw new IllegalArgumentException("created must have value");
        }

        // The creation time in milliseconds serves as the item id.
        this.epochMillis = created.toInstant().toEpochMilli();

        this.type = type;
        this.created = created;
    }

    @Override
    public long getId() {
        return this.epochMillis;
    }

    @Override
    public ChatItemType getType() {
        return this.type;
    }

    @Override
    public ZonedDateTime getCreatedAt() {
        return this.created;
    }
}
