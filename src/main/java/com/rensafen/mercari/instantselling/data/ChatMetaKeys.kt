/*
 * Defines the chat metadata keys. Each constant carries one string twice: as its Moshi JSON name
 * and as its type value, so both always match. Unreadable data maps to UNKNOWN.
 */
package com.rensafen.mercari.instantselling.data

import com.squareup.moshi.Json

enum class ChatMetaKeys(val type: String) {
    // 不明、読込時のエラーが該当
    @Json(name="read_error")
    UNKNOWN("read_error"),

    @Json(name="next")
    NEXT("next"),
    @Json(name="current_message_id")
    CURRENTMESSAGEID("current_message_id"),
    @Json(name="pending_task")
    PENDINGTASK("pending_task"),
    @Json(name="selected_themes")
    SELECTEDTHEMES("selected_themes"),

    @Json(name="exclusion_msg_input")
    EXCLUSIONOFMESSAGES("exclusion_msg_input");

    companion object {}
}
