package com.rensafen.mercari.instantselling.ui

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import com.rensafen.mercari.coroutines.ConversationController
import com.rensafen.mercari.coroutines.InstantApiController
import com.rensafen.mercari.coroutines.InstantSellingController
import com.rensafen.mercari.instantselling.data.ChatMetaKeys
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

    private val conversationId = MutableLiveData<String>()
    /**
     * Each new conversation id builds a fresh listing from the repository, so setConversationId
     * skips repeated ids to avoid rebuilding it.
     */
    private val repoResult: LiveData<PagedListing<ItemViewModel>> = Transformations.map(
        conversationId
    ) { repository.messagesOfConversation(it) }

    /**
     * switchMap follows whichever listing is current and stops observing the previous one when the
     * id changes.
     */
    val posts = Transformations.switchMap(repoResult) { it.posts }!!
    val networkState = Transformations.switchMap(repoResult) { it.networkState }!!
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }!!

    private val input = MutableLiveData<com.rensafen.mercari.instantselling.data.statemachine.Input>()
    val inputModel = map(input) { it.action }

    // State machine driven by a fake source backed by the given JSON files
    private val stateMachine = InstantSellingStateMachine(
        InstantSellingStateMachine.Source.Fake(
            arrayOf(
                "ioOffer.json",
                "ioOfferAccept.json"
            )
        )
    )

    private val controller = InstantSellingController(
        coroutineContextProvider = coroutineContextProvider,
        stateMachine = stateMachine,
        instantSellingApiController = InstantApiController(
            repository = repository,
            offer = offer,
            uiInfoProvider = resourceProvider,
            chatTemplateRepository = chatTemplateRepository,
            coroutineContextProvider = coroutineContextProvider
        ),
        conversationController = ConversationController(
            conversationRepository = conversationRepository,
            uiInfoProvider = resourceProvider,
            repository = repository,
            conversationId = conversation.id,
            coroutineContextProvider = coroutineContextProvider
        ),
        inputCallback = {
            this.input.postValue(it)
        }
    )

    init {
        // The provider's job is the parent, so cancelling it in onCleared also stops the
        // consumeEvents loop.
        launch(context = coroutineContextProvider.context(), parent = coroutineContextProvider.job()) {
            controller.consumeEvents()
        }
    }

    /**
     * Returns false and leaves the listing untouched when the id equals the current one. It uses
     * setValue, so call it on the main thread.
     */
    fun setConversationId(conversationId: String): Boolean {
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
        // Does nothing until a conversation id has been set.
        conversationId.value?.let { nn ->
            thread {
                repository.saveMessage(
                    message = ChatMessage(
                        id = null,
                        conversationId = nn,
                        senderName = "111",
                        senderImage = null,
                        message = "DO I WORK?",
                        conversationDirection = ConversationDirection.ActiveState(),
                        type = MessageType.TextEvent(),
                        meta = HashMap(),
                        metaKeys = ChatMetaKeys.create(),
                        status = DeliveryStatus.Pending(),
                        sendDate = ZonedDateTime.now(),
                        createDate = ZonedDateTime.now()
                    )
                )
            }
        }
    }

    fun retry() {
        // Does nothing before an id is set or when the listing has no retry action.
        repoResult.value?.retry?.invoke()
    }

    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    override fun onCleared() {
        // Cancelling the shared job stops all coroutines under it. This view model does not
        // relaunch them afterwards.
        coroutineContextProvider.job().cancel()
    }
}
