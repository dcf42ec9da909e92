/*
 * Runs the chat screen for one instant-selling conversation by combining a paged message list with
 * a bot controller. The paged list is driven by a conversation id that the screen sets; each new
 * id produces a fresh listing, and the exposed streams follow that listing. The bot half runs
 * through an InstantSellingController that consumes events on a coroutine tied to the provider's
 * job. It pushes input choices back through the input LiveData, while user choices return through
 * inputSelected. Clearing the ViewModel cancels that job.
 */
package com.rensafen.mercari.instantselling.ui

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import com.rensafen.mercari.coroutines.ConversationConttroller
import com.rensafen.mercari.coroutines.InstantApiController
import com.rensafen.mercari.coroutines.InstantSellingController
import com.rensafen.mercari.instantselling.data.MessageActionCollection
import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.DeliveryStatus
import com.rensafen.mercari.instantselling.data.MessageType
import com.rensafen.mercari.instantselling.data.PagedListing
import com.rensafen.mercari.instantselling.data.resource.ResourceProvider
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import com.rensafen.mercari.instantselling.data.source.ConversationStore
import com.rensafen.mercari.instantselling.data.source.GroupMessageSource
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository
import com.rensafen.mercari.instantselling.data.statemachine.CoroutineContextProvider
import com.rensafen.mercari.instantselling.data.statemachine.TaskDescription
import com.rensafen.mercari.instantselling.data.statemachine.implementation.InstantSellingStateMachine
import com.rensafen.mercari.instantselling.map
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import kotlinx.coroutines.experimental.launch
import org.threeten.bp.ZonedDateTime
import java.util.HashMap
import kotlin.concurrent.thread

class InstantSellingViewModel constructor(
    private val repository: InstantSellingRepository,
    chatTemplateRepository: GroupMessageSource,
    resourceProvider: ResourceProvider,
    private val coroutineContextProvider: CoroutineContextProvider,
    conversation: Conversation,
    offer: InstantOffer,
    conversationRepository: ConversationStore
) : ViewModel() {

    /**
     * Setting a value here calls repository.getConversation again with a page size of 20. Without
     * this id, repoResult stays empty.
     */
    private val conversationId = MutableLiveData<String>()
    private val repoResult: LiveData<PagedListing<ItemViewModel>> = Transformations.map(
        conversationId
    ) { repository.getConversation(it, PAGE_SIZE) {} }

    /**
     * switchMap re-subscribes to the current listing's own LiveData, so observers of posts,
     * networkState and refreshState keep one stream across conversation changes.
     */
    val posts = Transformations.switchMap(repoResult) { it.pagedList }!!
    val networkState = Transformations.switchMap(repoResult) { it.networkState }!!
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }!!

    private val input = MutableLiveData<com.rensafen.mercari.instantselling.data.statemachine.Input>()
    /**
     * Each posted Input is exposed as its action, and a null Input yields null.
     */
    val inputModel = map(input) { it?.action }

    // State machine driven by a fake source backed by the given JSON files
    private val stateMachine = InstantSellingStateMachine(
        InstantSellingStateMachine.Source.Fake(
            arrayOf(
                "ioOffer.json",
                "ioOfferAccept.json"
            )
        )
    )

    /**
     * Both sub-controllers share the repository and the coroutine context provider. The
     * conversation controller is bound to the constructor's conversation.id, not to the
     * conversationId LiveData.
     */
    private val controller = InstantSellingController(
        provider = coroutineContextProvider,
        stateMachine = stateMachine,
        instantApiConttroller = InstantApiController(
            instantSellingApi = repository,
            offer = offer,
            resourceProvider = resourceProvider,
            chatTemplateRepository = chatTemplateRepository,
            provider = coroutineContextProvider
        ),
        conversationConttroller = ConversationConttroller(
            conversationDataSource = conversationRepository,
            resourceProvider = resourceProvider,
            instantSellingApi = repository,
            conversationId = conversation.id,
            provider = coroutineContextProvider
        ),
        showInput = {
            this.input.postValue(it)
        }
    )

    init {
        // Passing the provider's job as parent lets onCleared stop this consumer by cancelling
        // that job.
        launch(context = coroutineContextProvider.IO, parent = coroutineContextProvider.job) {
            controller.consumeEvents()
        }
        // The first event starts the bot.
        controller.giveMeAKick()
    }

    fun setConversationId(conversationId: String): Boolean {
        // Returning false for a repeated id avoids building a new listing and reloading the same
        // pages. setValue must be called on the main thread.
        if (this.conversationId.value == conversationId) {
            return false
        }
        this.conversationId.value = conversationId
        return true
    }

    fun inputSelected(input: TaskDescription) {
        controller.sendInput(input)
    }

    // Saves a placeholder message into the current conversation on a background thread
    fun addFakeResult() {
        // Nothing is saved when no conversation id has been set. The save runs on a new thread so
        // the caller is not blocked.
        conversationId.value?.let { nn ->
            thread {
                repository.saveMessage(
                    message = ChatMessage(
                        id = null,
                        convoId = nn,
                        name = "111",
                        userId = null,
                        text = "DO I WORK?",
                        direction = ConversationDirection.ActiveState(),
                        messageType = MessageType.TextEvent(),
                        metadata = HashMap(),
                        actions = MessageActionCollection.defaultKeys(),
                        state = DeliveryStatus.Pending(),
                        created = ZonedDateTime.now(),
                        updated = ZonedDateTime.now()
                    )
                )
            }
        }
    }

    fun retry() {
        // retry and refresh do nothing while repoResult has no listing yet, for example before any
        // conversation id was set.
        repoResult.value?.retry?.invoke()
    }

    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    override fun onCleared() {
        // Cancelling this job also cancels the event consumer launched in init, so no events are
        // handled after the ViewModel is cleared.
        coroutineContextProvider.job.cancel()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
