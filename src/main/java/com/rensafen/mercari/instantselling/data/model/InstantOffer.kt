package com.rensafen.mercari.instantselling.data.model

import com.squareup.moshi.Json
import org.threeten.bp.ZonedDateTime

/** An offer to buy one of the user's items at once: a row of the instant_offers table and the API's offer. */
data class InstantOffer(
        val id: String,
        val status: String,
        @Json(name = "price") val amount: Long,
        @Json(name = "item_id") val itemId: String?,
        @Json(name = "item_name") val itemTitle: String?,
        val itemCondition: String? = null,
        val itemBrand: String? = null,
        val itemCategory: String? = null,
        @Json(name = "photo_url") val itemImageURLString: String?,
        val username: String? = null,
        val csRejectReason: String? = null,
        val userRejectReason: String? = null,
        val created: ZonedDateTime?,
        val updated: ZonedDateTime? = null)
