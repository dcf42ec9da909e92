package com.rensafen.mercari.instantselling.data.statemachine

/**
 * What follows a scripted message: add the message [messageId] next, wait [delay] seconds first
 * (LOADING), or show the message's input and wait for the user (TASK).
 */
data class ChatAction(
        val type: ChatActionType,
        val messageId: String = "",
        val delay: Long = 0)
