package com.rensafen.mercari.instantselling.data.model

/** A conversation about an instant offer: a row of the conversations table. */
data class Conversation(
        val id: String,
        val type: String?,
        val created: String?,
        val updated: String?,
        val meta: Map<String, String>,
        val offerRequestID: String?,
        val userOfferID: String?,
        val itemID: String?,
        val hasUnread: Boolean,
        val status: String?,
        val userid: List<String>,
        val imageurl: String?,
        val title: String?)
