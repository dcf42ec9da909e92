package com.rensafen.mercari.instantselling.data

import com.rensafen.mercari.instantselling.data.statemachine.TaskDescription
import com.squareup.moshi.Json

/** What a message asks of the user. */
sealed class MessageAction {
    /** The user answers by picking one of [choices]. */
    data class OptionsAction(val choices: List<Choice>) : MessageAction()

    data class Choice(val text: String, @Json(name = "id") val task: TaskDescription)
}
