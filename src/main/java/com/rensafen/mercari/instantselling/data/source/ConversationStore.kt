/*
 * Declares the contract for storing conversations and chat messages as RxJava streams: writes are
 * Completables that carry no value, list reads are Flowable streams, and a lookup by id is a Maybe
 * that can finish empty.
 */
package com.rensafen.mercari.instantselling.data.source

import com.rensafen.mercari.instantselling.data.api.model.request.ConversationTaskUpdateRequestModel
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

interface ConversationStore {
    fun setConversationsTo(conversations: List<Conversation>): Completable
    fun getConversations(): Flowable<List<Conversation>>
    fun saveConversation(conversation: Conversation): Completable
    fun getConversationWithId(conversationId: String): Maybe<Conversation>
    fun saveMessage(message: ChatMessage): Completable
    fun getUnsentMessagesFromConversationWithId(conversationId: String): Flowable<List<ChatMessage>>
    /**
     * Returns the updated Conversation as a Single, so a caller gets exactly one value or an
     * error.
     */
    fun updateThreadAndMessages(requestData: ConversationTaskUpdateRequestModel): Single<Conversation>
}
