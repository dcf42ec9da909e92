/*
 * Sealed hierarchy of runtime exceptions for conversation lookups and updates, with a companion
 * invoke so callers can build one from an enum, as in
 * ConversationException(ConversationExceptionType.NOT_FOUND).
 */
package com.rensafen.mercari.instantselling.data.exceptions

sealed class ConversationException(message: String) : RuntimeException(message) {

    class ConversationNotFoundException(message:String = "Conversation Not Found") :
        ConversationException(message)

    class ConversationUpdateException(message:String = "Conversation Update Failed") :
        ConversationException(message)

    companion object {
        /**
         * PRE_TASK and POST_TASK both give the same update exception with the same default
         * message, so the thrown instance does not tell them apart.
         */
        operator fun invoke(type: ConversationExceptionType) : ConversationException {
            return when (type) {
                ConversationExceptionType.NOT_FOUND -> ConversationNotFoundException()
                ConversationExceptionType.PRE_TASK -> ConversationUpdateException()
                ConversationExceptionType.POST_TASK -> ConversationUpdateException()
            }
        }
    }

    enum class ConversationExceptionType {
        NOT_FOUND, PRE_TASK, POST_TASK
    }
}
