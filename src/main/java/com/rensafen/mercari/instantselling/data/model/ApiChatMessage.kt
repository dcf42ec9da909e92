package com.rensafen.mercari.instantselling.data.model

import org.threeten.bp.ZonedDateTime

/** A message in the form the API takes it. */
data class ApiChatMessage(
        val userId: String?,
        val messageId: String?,
        val messageType: String,
        val title: String?,
        val messageContent: String,
        val messageTimestamp: ZonedDateTime?)
