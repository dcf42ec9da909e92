package com.rensafen.mercari.instantselling.data.model

import com.squareup.moshi.Json

/** One page of a conversation's messages, newest first. */
data class ConversationCollectionResponse(
        val messages: List<ChatMessage> = emptyList(),
        @Json(name = "has_next") val hasNext: Boolean = false)
