package com.rensafen.mercari.instantselling.data.api

import android.app.Application
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import com.squareup.moshi.Json
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.HttpUrl
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The instant-offer endpoints: the user's offers, one offer, and accepting one. */
interface InstantOfferApi {

    /** The user's offers, newest first; [cursor] is the previous page's next_cursor, null for the first page. */
    @GET("instant_selling/offers")
    fun getInstantOffers(@Query("cursor") cursor: String?): Call<OffersResponse>

    @GET("instant_selling/offer")
    fun getInstantOffer(@Query("offer_id") offerId: String): Single<OfferResponse>

    @GET("instant_selling/accept")
    fun acceptInstantOffer(@Query("offer_id") offerId: String): Completable

    data class OffersResponse(val offers: List<InstantOffer> = emptyList(), @Json(name = "next_cursor") val nextCursor: String? = null)

    data class OfferResponse(val offer: InstantOffer)

    companion object {
        fun create(baseUrl: HttpUrl, app: Application): InstantOfferApi =
                ConversationApi.retrofit(baseUrl, app).create(InstantOfferApi::class.java)
    }
}
