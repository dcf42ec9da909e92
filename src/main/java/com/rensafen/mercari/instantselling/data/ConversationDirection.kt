package com.rensafen.mercari.instantselling.data

/**
 * Which side of the conversation a message is on; [value] is the stored and sent form. Two
 * instances are equal when their values are.
 */
sealed class ConversationDirection(val value: String) {
    class ActiveState : ConversationDirection("incoming")
    class LoadErrorState : ConversationDirection("outgoing")
    class Default : ConversationDirection("default")

    override fun equals(other: Any?) = other is ConversationDirection && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = value
}
