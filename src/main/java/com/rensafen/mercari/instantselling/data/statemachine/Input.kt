package com.rensafen.mercari.instantselling.data.statemachine

import com.rensafen.mercari.instantselling.data.MessageAction

/** The answers a scripted message offers the user. */
data class Input(val options: List<Option>) {
    /** The options as the choices shown on screen. */
    val action: MessageAction
        get() = MessageAction.OptionsAction(options.map { MessageAction.Choice(it.text, it.task) })
}
