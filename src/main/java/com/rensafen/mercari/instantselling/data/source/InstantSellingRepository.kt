package com.rensafen.mercari.instantselling.data.source

import android.arch.lifecycle.LiveData
import com.rensafen.mercari.instantselling.data.PagedListing
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import io.reactivex.Completable
import io.reactivex.Maybe

/** The user's instant offers and their conversations. */
interface InstantSellingRepository {

    enum class Type { INSTANT_SALE }

    /** The offer, from the device if stored there, else from the API (then stored). */
    fun gethInstantOffer(offerId: String): Maybe<InstantOffer>

    /** The stored offers; refreshInstantOffers brings them up to date. */
    fun gethInstantOffers(): LiveData<List<InstantOffer>>

    fun acceptInstantOffer(offerId: String): Completable

    /** Fetches the offers from the API into the store, in the background. */
    fun refreshInstantOffers()

    /** Stores the message; false if it was not written. */
    fun saveMessage(message: ChatMessage): Boolean

    /** The conversation's messages, [pageSize] at a time; [initialized] runs once the listing is built. */
    fun getConversation(convoId: String, pageSize: Int, initialized: () -> Unit): PagedListing<ItemViewModel>
}
