/*
 * Maps chat data between the database ChatMessage, the outgoing ApiChatMessage and the incoming
 * MessagePacket, and formats timestamps. Timestamp is also used by DaoConverters, so stored dates
 * and offer-expiry metadata share the ISO zoned date-time format.
 */
package com.rensafen.mercari.instantselling.data.converter

import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.DeliveryStatus
import com.rensafen.mercari.instantselling.data.model.ApiChatMessage
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import com.rensafen.mercari.instantselling.data.statemachine.MessageType
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel.OfferReceivedItemViewModel
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.HashMap

object DataConverters {

    object Timestamp {
        private val FORMATTER = DateTimeFormatter.ISO_ZONED_DATE_TIME

        /**
         * A null input gives null. Malformed text makes parse throw rather than return null.
         */
        fun toZonedDateTime(date: String?): ZonedDateTime? = date?.let {
            FORMATTER.parse(date, ZonedDateTime::from)
        }

        /**
         * A null date is formatted as the current time, so the result is never null.
         */
        fun fromZonedDateTime(date: ZonedDateTime?): String = date?.format(FORMATTER) ?: ZonedDateTime.now().format(FORMATTER)
    }

    object Message {

        /**
         * userId is always null here. The title is read back from metadata under TITLE_KEY, and
         * missing text becomes an empty string.
         */
        fun toAPIMessage(chatMessage: ChatMessage) =
            ApiChatMessage(
                userId = null,
                messageId = chatMessage.id,
                messageType = chatMessage.messageType.value,
                title = chatMessage.metadata[OfferReceivedItemViewModel.TITLE_KEY] as String?,
                messageContent = chatMessage.text ?: "",
                messageTimestamp = chatMessage.created

            )

        fun toDataBaseMessage(
            conversation: Conversation,
            apiMessagePacket: MessagePacket,
            conversationDirection: ConversationDirection,
            offerExpiry: ZonedDateTime?
        ) = ChatMessage(
            id = apiMessagePacket.messageId,
            convoId = conversation.id,
            userId = "meri",
            productId = conversation.itemID,
            text = apiMessagePacket.content,
            direction = conversationDirection,
            messageType = when (apiMessagePacket.type) {
                // The when is used as an expression without an else, so it must cover every packet
                // MessageType. IMAGE maps to ActionEvent, and both DEFAULT and ANNOUNCEMENT map to
                // TextEvent.
                MessageType.DEFAULT -> com.rensafen.mercari.instantselling.data.MessageType.TextEvent()
                MessageType.IMAGE -> com.rensafen.mercari.instantselling.data.MessageType.ActionEvent()
                MessageType.ANNOUNCEMENT -> com.rensafen.mercari.instantselling.data.MessageType.TextEvent()
            },
            metadata = HashMap<String, String>().apply {
                // Null or empty titles and image URLs are skipped, so the key is absent rather
                // than holding an empty string.
                apiMessagePacket.title?.let { title -> if (title.isNotEmpty()) put(OfferReceivedItemViewModel.TITLE_KEY, title) }
                apiMessagePacket.imageUrl?.let { imageUrl ->
                    if (imageUrl.isNotEmpty()) put(OfferReceivedItemViewModel.IMAGE_KEY, imageUrl)
                }
                // Expiry is stored as an ISO string through Timestamp, so
                // Timestamp.toZonedDateTime can parse it back.
                offerExpiry?.let { date -> this[OfferReceivedItemViewModel.EXPIRE_KEY] = Timestamp.fromZonedDateTime(date) }
            },
            state = DeliveryStatus.Pending()
        )
    }

}
