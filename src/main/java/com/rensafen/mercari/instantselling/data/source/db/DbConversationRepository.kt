/*
 * Implements InstantSellingRepository by pairing the local database DAO with the offer and
 * conversation APIs. A single offer is read from the database first, and the network is used only
 * when it is absent, with the fetched offer written back. The offer list and conversation messages
 * are observed from the database, and background fetches write into it, so observers update
 * through the DAO. Conversations page from the database while a boundary callback fetches further
 * messages and stores them through insertResultIntoDb.
 */
package com.rensafen.mercari.instantselling.data.source.db

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.await
import com.rensafen.mercari.instantselling.data.PagedListing
import com.rensafen.mercari.instantselling.data.resource.ResourceProvider
import com.rensafen.mercari.instantselling.data.api.ConversationApi
import com.rensafen.mercari.instantselling.data.api.InstantOfferApi
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.ConversationCollectionResponse
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import io.reactivex.Completable
import io.reactivex.Maybe
import kotlinx.coroutines.experimental.asCoroutineDispatcher
import kotlinx.coroutines.experimental.launch
import java.util.concurrent.Executor

class DbConversationRepository(
    val db: InstantSaleDatabase,
    private val conversationApi: ConversationApi,
    private val instantOfferApi: InstantOfferApi,
    private val ioExecutor: Executor,
    private val networkPageSize: Int = DEFAULT_NETWORK_PAGE_SIZE,
    private val resourceProvider: ResourceProvider
) : InstantSellingRepository {

    override fun gethInstantOffer(offerId: String): Maybe<InstantOffer> {
        // Maybe.concat subscribes to the API only if the database Maybe completes empty, and
        // firstElement keeps the first offer emitted, so a cached offer skips the network call.
        return Maybe.concat(
                db.instantSaleDao().getInstantOffer(offerId),
                instantOfferApi.getInstantOffer(offerId)
                        // Map the network response to an InstantOffer
                        .map { it.offer }

                        // Insert the record into the local database and return it
                        .flatMapMaybe { offer -> Maybe.fromCallable { db.instantSaleDao().updateInstantOffer(offer) }.map { offer }.switchIfEmpty(Maybe.just(offer)) }
                        .doOnError { }
        ).firstElement()
    }

    override fun gethInstantOffers(): LiveData<List<InstantOffer>> =
            db.instantSaleDao().getInstantOffers()

    override fun acceptInstantOffer(offerId: String): Completable {
        // The local status becomes "accepted" only after the accept call succeeds. If the offer is
        // not in the database, this completes without a local update.
        return instantOfferApi.acceptInstantOffer(offerId)
                .andThen(db.instantSaleDao().getInstantOffer(offerId)
                        .doOnSuccess { db.instantSaleDao().updateInstantOffer(it.copy(status = "accepted")) }.ignoreElement())
    }

    override fun refreshInstantOffers() {
        // This runs without waiting on the I/O executor and returns nothing, so callers see the
        // new offers only through the LiveData from gethInstantOffers.
        launch(ioExecutor.asCoroutineDispatcher()) {
            try {
                // A null cursor requests only the first page of offers.
                val response = instantOfferApi.getInstantOffers(cursor = null)
                        .await()
                        .offers
                db.runInTransaction {
                    db.instantSaleDao().updateInstantOffers(response.map { it })
                }
            } catch (e: Exception) {
                // Errors are ignored
            }
        }
    }

    override fun saveMessage(chatMessage: ChatMessage): Boolean {
        // Treats a DAO result of -1 as a failed save.
        return db.instantSaleDao().updateInstantSale(chatMessage) != -1L
    }

    private fun insertResultIntoDb(conversationId: String, body: ConversationCollectionResponse?) {
        // A null body or null message list leaves the database unchanged.
        body?.messages?.let { db.instantSaleDao().updateInstantSale(it) }
    }

    private fun refresh(subredditName: String): LiveData<NetworkState> {
        return MutableLiveData<NetworkState>()
    }


    override fun getConversation(convoId: String, pageSize: Int, initialized: () -> Unit): PagedListing<ItemViewModel> {

        val boundaryCallback = ConversationBoundaryCallback(
                convoId,
                conversationApi,
                ::insertResultIntoDb,
                ioExecutor,
                null,
                networkPageSize)

        // Every row is wrapped as OfferReceivedItemViewModel, whatever kind of message it holds.
        val result = db.instantSaleDao()
                .getMessagesByConversationIdForMapping(convoId)
                .map<ItemViewModel> { ItemViewModel.OfferReceivedItemViewModel(it) }

        // pageSize sizes the database pages, while networkPageSize sizes each fetch the boundary
        // callback makes.
        val livePagedList = LivePagedListBuilder(result, pageSize)
                .setBoundaryCallback(boundaryCallback)

        val refreshTrigger = MutableLiveData<Unit>()
        // Each assignment to refreshTrigger makes switchMap call refresh again and observe the
        // LiveData it returns.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            refresh(convoId)
        }

        val pagedListing = PagedListing(
                pagedList = livePagedList.build(),
                networkState = boundaryCallback.networkState,
                retry = {
                    boundaryCallback.helper.retryAllFailed()
                },
                refresh = {
                    refreshTrigger.value = null
                },
                refreshState = refreshState)
        // Called synchronously once the listing is built, before it is returned and before any
        // page need have loaded.
        initialized()
        return pagedListing
    }

    companion object {
        /**
         * Used when the constructor receives no network page size.
         */
        private const val DEFAULT_NETWORK_PAGE_SIZE = 10
    }
}
