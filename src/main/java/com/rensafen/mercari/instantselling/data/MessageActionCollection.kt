package com.rensafen.mercari.instantselling.data

/** The action data a message carries: the action it asks for, if any. */
data class MessageActionCollection(val action: MessageAction? = null) {
    companion object {
        fun defaultKeys() = MessageActionCollection()
    }
}
