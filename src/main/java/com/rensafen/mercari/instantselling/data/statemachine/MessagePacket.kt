package com.rensafen.mercari.instantselling.data.statemachine

/**
 * A scripted message: [id] names it in its group, [messageId] is the id it is stored under;
 * [content] may hold the placeholders {item_name} and {mercari_offer_amount}.
 */
data class MessagePacket(
        val id: String,
        val messageId: String,
        val content: String?,
        val type: MessageType = MessageType.DEFAULT,
        val title: String? = null,
        val imageUrl: String? = null,
        val action: ChatAction? = null,
        val input: Input? = null)
