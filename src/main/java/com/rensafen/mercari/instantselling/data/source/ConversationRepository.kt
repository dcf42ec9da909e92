/*
 * Puts an in-memory conversation store in front of the database store and fans each call out to
 * one or both. Writes of conversations go to the database first, and the memory copy is updated
 * only after the database write completes. Lookups by id try memory first and fall back to the
 * database, while the full list and all message calls use the database alone. One shared instance
 * is built through getInstance.
 */
package com.rensafen.mercari.instantselling.data.source

import com.rensafen.mercari.instantselling.data.api.model.request.ConversationTaskUpdateRequestModel
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Conversations kept in memory in front of the database: reads are answered from memory when
 * held there, else from the database; writes go to the database, then to memory.
 */
class ConversationRepository private constructor(
        private val memory: ConversationStore,
        private val db: ConversationStore) : ConversationStore {

    /**
     * If the database write fails, andThen never subscribes to the memory write, so memory keeps
     * its old contents.
     */
    override fun setConversationsTo(conversations: List<Conversation>): Completable =
            db.setConversationsTo(conversations).andThen(memory.setConversationsTo(conversations))

    /**
     * Memory is not consulted; the list always comes from the database.
     */
    override fun getConversations(): Flowable<List<Conversation>> = db.getConversations()

    override fun saveConversation(conversation: Conversation): Completable =
            db.saveConversation(conversation).andThen(memory.saveConversation(conversation))

    /**
     * concat subscribes to the database source only after memory completes empty, and firstElement
     * stops after the first hit, so a memory hit never touches the database. A database hit is not
     * copied into memory.
     */
    override fun getConversationWithId(conversationId: String): Maybe<Conversation> =
            Maybe.concat(memory.getConversationWithId(conversationId), db.getConversationWithId(conversationId)).firstElement()

    override fun saveMessage(message: ChatMessage): Completable = db.saveMessage(message)

    override fun getUnsentMessagesFromConversationWithId(conversationId: String): Flowable<List<ChatMessage>> =
            db.getUnsentMessagesFromConversationWithId(conversationId)

    /**
     * Memory is given the conversation as the database returned it. The Single emits that same
     * conversation once the memory write completes.
     */
    override fun updateThreadAndMessages(requestData: ConversationTaskUpdateRequestModel): Single<Conversation> =
            db.updateThreadAndMessages(requestData).flatMap { memory.saveConversation(it).toSingleDefault(it) }

    companion object {
        private var INSTANCE: ConversationRepository? = null

        /** The first instance is kept; the sources passed on later calls are ignored. */
        fun getInstance(memory: ConversationStore, db: ConversationStore): ConversationRepository {
            // Locking on the companion lets two threads making the first call at the same time
            // still end up sharing one instance.
            synchronized(this) {
                return INSTANCE ?: ConversationRepository(memory, db).also { INSTANCE = it }
            }
        }
    }
}
