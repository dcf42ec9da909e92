/*
 * Lists chat action kinds, each mapped by Moshi to its lowercase snake-case JSON name.
 */
package com.rensafen.mercari.instantselling.data.statemachine

import com.squareup.moshi.Json

enum class ChatActionType {
    @Json(name = "add_message") ADD_MESSAGE,
    @Json(name = "fail_message") FAIL_MESSAGE,
    @Json(name = "loading") LOADING,
    @Json(name = "deeplink") DEEPLINK,
    @Json(name = "task") TASK,
    @Json(name = "none") NONE
}
