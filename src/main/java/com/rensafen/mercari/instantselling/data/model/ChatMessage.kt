package com.rensafen.mercari.instantselling.data.model

import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.DeliveryStatus
import com.rensafen.mercari.instantselling.data.MessageActionCollection
import com.rensafen.mercari.instantselling.data.MessageType
import com.squareup.moshi.Json
import org.threeten.bp.ZonedDateTime

/** One message of a conversation: a row of the messages table and an entry of the API's conversation. */
data class ChatMessage(
        val id: String?,
        @Json(name = "message_name") val name: String? = null,
        @Json(name = "conversation_id") val convoId: String?,
        @Json(name = "user_id") val userId: String? = null,
        @Json(name = "item_id") val productId: String? = null,
        val text: String?,
        val direction: ConversationDirection = ConversationDirection.Default(),
        @Json(name = "message_type") val messageType: MessageType = MessageType.TextEvent(),
        @Json(name = "extras") val metadata: Map<String, String> = emptyMap(),
        @Json(name = "action_data") val actions: MessageActionCollection = MessageActionCollection.defaultKeys(),
        val state: DeliveryStatus = DeliveryStatus.Default(),
        @Json(name = "timestamp") val created: ZonedDateTime? = null,
        val updated: ZonedDateTime? = null)
