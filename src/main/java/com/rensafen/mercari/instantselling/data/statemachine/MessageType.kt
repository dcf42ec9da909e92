package com.rensafen.mercari.instantselling.data.statemachine

import com.squareup.moshi.Json

/** How a scripted message is shown: plain text, with an image, or as an announcement. */
enum class MessageType {
    @Json(name = "default") DEFAULT,
    @Json(name = "image") IMAGE,
    @Json(name = "announcement") ANNOUNCEMENT
}
