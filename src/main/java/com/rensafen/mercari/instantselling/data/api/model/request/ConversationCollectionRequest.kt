package com.rensafen.mercari.instantselling.data.api.model.request

/** Asks for [limit] messages of a conversation, skipping the newest [offset]. */
class ConversationCollectionRequest(val limit: Int, val offset: Int, val conversationId: String) {
    fun build(): Map<String, String> = mapOf(
            "conversation_id" to conversationId,
            "limit" to limit.toString(),
            "offset" to offset.toString())
}
