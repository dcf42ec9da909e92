package com.rensafen.mercari.chat;

/**
 * How many chat messages are unread, across all topics.
 */
public class UnreadCountResult {
    private final int count;

    public UnreadCountResult(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean hasUnread() {
        return count > 0;
    }
}
