package com.rensafen.mercari.instantselling.data.api.model.request

import com.rensafen.mercari.instantselling.data.ChatMetaKeys
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.statemachine.ChatActionType

/**
 * Records in the conversation the message template it is at and the task pending on it (none
 * after the task), with the messages to store alongside.
 */
class ConversationTaskUpdateRequestModel(
        conversation: Conversation,
        messageTemplateId: String,
        pendingTask: ChatActionType?,
        val chatMessages: List<ChatMessage>?) {

    val conversation: Conversation = conversation.copy(meta = conversation.meta
            - ChatMetaKeys.PENDINGTASK.type
            + (ChatMetaKeys.CURRENTMESSAGEID.type to messageTemplateId)
            + (pendingTask?.let { mapOf(ChatMetaKeys.PENDINGTASK.type to it.name) } ?: emptyMap()))
}
