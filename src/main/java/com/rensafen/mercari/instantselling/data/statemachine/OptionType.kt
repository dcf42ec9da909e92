package com.rensafen.mercari.instantselling.data.statemachine

import com.squareup.moshi.Json

/** Whether picking an option runs its task or only moves the conversation on. */
enum class OptionType {
    @Json(name = "task") TASK,
    @Json(name = "reply") REPLY
}
