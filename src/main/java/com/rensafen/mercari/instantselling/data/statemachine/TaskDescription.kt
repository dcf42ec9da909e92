package com.rensafen.mercari.instantselling.data.statemachine

import com.squareup.moshi.Json

/** The task a choice sets off; each name is its JSON form. */
enum class TaskDescription {
    @Json(name = "accept") ACCEPT_OFFER,
    @Json(name = "decline") DECLINE_OFFER,
    @Json(name = "offer_explanation") OFFER_EXPLANATION1,
    @Json(name = "unknown") UNKNOWN
}
