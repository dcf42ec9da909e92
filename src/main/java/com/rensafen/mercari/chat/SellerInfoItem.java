/*
 * Chat list entry carrying a seller's profile details. It always reports OTHER_SELLER_INFO and the
 * fixed id -1, so every instance shares that id.
 */
package com.rensafen.mercari.chat;

import org.threeten.bp.ZonedDateTime;

public class SellerInfoItem implements ChatItem {
    private final MessagesResponse.SellerInfo seller;
    private final ZonedDateTime created;

    public static boolean isSellerInfoType(ChatItemType type) {
        return (type != null &&
                type == ChatItemType.OTHER_SELLER_INFO);
    }

    /**
     * Rejects a null seller up front, because the seller is read both here and later by getSeller.
     */
    public SellerInfoItem(MessagesResponse.SellerInfo messageDate) {
        if (messageDate == null) {
            throw new IllegalArgumentException("seller must have value");
        }

        this.seller = messageDate;
        // The created time comes from the seller's last access time rather than from any message.
        this.created = ZonedDateTime.from(messageDate.getLastAccess());
    }

    public MessagesResponse.SellerInfo getSeller() {
        return this.seller;
    }

    @Override
    public long getId() {
        return -1L;
    }

    @Override
    public ChatItemType getType() {
        return ChatItemType.OTHER_SELLER_INFO;
    }

    @Override
    public ZonedDateTime getCreatedAt() {
        return this.created;
    }
}
