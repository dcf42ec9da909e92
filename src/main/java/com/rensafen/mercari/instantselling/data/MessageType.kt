package com.rensafen.mercari.instantselling.data

/** Kind of a conversation row; [value] is the stored and sent form. Equal when the values are. */
sealed class MessageType(val value: String) {
    class TextEvent : MessageType("text_event")
    class ActionEvent : MessageType("action_event")
    class EmptyEvent : MessageType("empty_event")
    class Default : MessageType("default")

    override fun equals(other: Any?) = other is MessageType && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = value
}
