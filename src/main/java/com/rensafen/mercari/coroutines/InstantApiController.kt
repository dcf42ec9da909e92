/*
 * Runs the network calls for one instant offer on the provider's IO context, as children of the
 * provider's job, and turns each outcome into an InstantSellingStateMachine event. Failures come
 * back as events instead of thrown exceptions, so callers pass every result straight to the state
 * machine. Both methods suspend until their async block finishes.
 */
package com.rensafen.mercari.coroutines

import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.data.resource.ResourceProvider
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import com.rensafen.mercari.instantselling.data.source.GroupMessageSource
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository
import com.rensafen.mercari.instantselling.data.statemachine.CoroutineContextProvider
import com.rensafen.mercari.instantselling.data.statemachine.implementation.InstantSellingStateMachine
import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import com.rensafen.mercari.instantselling.data.statemachine.Option
import com.rensafen.mercari.instantselling.retryIO
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.rx2.await

class InstantApiController(
        private val provider: CoroutineContextProvider,
        private val instantSellingApi: InstantSellingRepository,
        private val offer: InstantOffer,
        private val resourceProvider: ResourceProvider,
        private val chatTemplateRepository: GroupMessageSource) {

    suspend fun acceptOffer(
            offerId: String,
            option: Option
    ): InstantSellingStateMachine.Event = async(provider.IO, parent = provider.job) {
        // A status that already contains "accepted", ignoring case (for example "ACCEPTED"),
        // counts as success without calling the repository.
        if (offer.status.contains("accepted", true)) {
            NetworkState.NetworkStates.success()
        } else {
            try {
                // Awaits the Rx source from the repository; any exception it raises becomes an
                // error state instead of propagating.
                instantSellingApi
                        .acceptInstantOffer(offer.id).await()
                NetworkState.NetworkStates.success()
            } catch (e: Exception) {
                NetworkState.NetworkStates.error("acceptOffer failed", e)
            }
        }
                .let {
                    // The network state is paired with the option so the state machine knows which
                    // task this result belongs to.
                    InstantSellingStateMachine.Event.CurrentTaskResult(it, option)
                }
    }.await()

    suspend fun fetchMessageGroup(groupIds: Array<out String>): InstantSellingStateMachine.Event = async(provider.IO, parent = provider.job) {
        try {
            // Groups are fetched one after another in array order, and their packets are collected
            // into a single list.
            groupIds.fold(mutableListOf<MessagePacket>(), { acc, id ->
                acc.apply {
                    // each group is fetched with its own retries
                    val groupMessages = retryIO(block = {
                        chatTemplateRepository
                                .getGroupMessages(id)
                    }, maxRetries = 2)
                    // A null result adds nothing, so one group with no messages is skipped rather
                    // than failing the whole fetch.
                    groupMessages?.let { acc += it }
                }
                    }
            )
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        // Failed is returned only when the list is still empty after all groups,
                        // including when groupIds is empty; ids "a" and "b" give "Messages for a,
                        // b not found".
                        InstantSellingStateMachine.Event.MessagesLoaded(it)
                    }
                    ?: InstantSellingStateMachine.Event.Failed(
                            RuntimeException(
                                    "Messages for ${groupIds.joinToString()} not found"
                            ))
        } catch (e: Exception) {
            // An exception from any single group ends the fold, and packets already collected for
            // earlier groups are dropped.
            InstantSellingStateMachine.Event.Failed(e)
        }
    }.await()
}
