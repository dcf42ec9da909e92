/*
 * Keeps conversations and messages in concurrent maps for the life of the process and serves the
 * same store calls as the database source. Each call builds its Rx source with fromAction or
 * fromCallable, so nothing happens until it is subscribed. Conversations are keyed by id and
 * messages by conversation and message id. A single instance is shared through getInstance.
 */
package com.rensafen.mercari.instantselling.data.source.memory

import com.rensafen.mercari.instantselling.data.api.ConversationApi
import com.rensafen.mercari.instantselling.data.api.model.request.ConversationTaskUpdateRequestModel
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.source.ConversationStore
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Conversations and their messages held in memory for the life of the process. Unsent messages
 * are those whose state is not Unsent, as in the database source.
 */
class MemoryConversationDataSource private constructor(val api: ConversationApi) : ConversationStore {

    private val conversations = ConcurrentHashMap<String, Conversation>()
    /**
     * Keyed "convoId/id": conversation "c1" and message "m7" give "c1/m7". A null id gives
     * "c1/null", so all id-less messages of a conversation share one slot.
     */
    private val messages = ConcurrentHashMap<String, ChatMessage>()

    /**
     * Replaces the whole map. When the list repeats an id, the later entry wins.
     */
    override fun setConversationsTo(conversations: List<Conversation>): Completable = Completable.fromAction {
        this.conversations.clear()
        conversations.forEach { this.conversations[it.id] = it }
    }

    /**
     * Takes a snapshot at subscription and emits it once; later saves are not pushed to earlier
     * subscribers.
     */
    override fun getConversations(): Flowable<List<Conversation>> = Flowable.fromCallable { conversations.values.toList() }

    override fun saveConversation(conversation: Conversation): Completable =
            Completable.fromAction { conversations[conversation.id] = conversation }

    /**
     * Maybe.fromCallable completes empty when the callable returns null, which is what lets
     * ConversationRepository fall back to the database.
     */
    override fun getConversationWithId(conversationId: String): Maybe<Conversation> =
            Maybe.fromCallable { conversations[conversationId] }

    override fun saveMessage(message: ChatMessage): Completable =
            Completable.fromAction { messages["${message.convoId}/${message.id}"] = message }

    /**
     * Scans every held message of every conversation on each call.
     */
    override fun getUnsentMessagesFromConversationWithId(conversationId: String): Flowable<List<ChatMessage>> =
            Flowable.fromCallable { messages.values.filter { it.convoId == conversationId && it.state != com.rensafen.mercari.instantselling.data.DeliveryStatus.Unsent() } }

    /**
     * The request's conversation already carries the rewritten meta. A null message list stores
     * only the conversation.
     */
    override fun updateThreadAndMessages(requestData: ConversationTaskUpdateRequestModel): Single<Conversation> = Single.fromCallable {
        conversations[requestData.conversation.id] = requestData.conversation
        requestData.chatMessages?.forEach { messages["${it.convoId}/${it.id}"] = it }
        requestData.conversation
    }

    companion object {
        private var INSTANCE: MemoryConversationDataSource? = null

        /** The first instance is kept; the API passed on later calls is ignored. */
        fun getInstance(api: ConversationApi): MemoryConversationDataSource {
            // Locking on the companion makes concurrent first calls share one instance.
            synchronized(this) {
                return INSTANCE ?: MemoryConversationDataSource(api).also { INSTANCE = it }
            }
        }
    }
}
