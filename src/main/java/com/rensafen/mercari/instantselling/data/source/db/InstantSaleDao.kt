/*
 * Declares the Room queries for instant offers, conversations and chat messages. Methods returning
 * plain values block the calling thread, while those returning Maybe, Flowable, LiveData or a
 * paging DataSource.Factory let Room run the query when observed. Inserts marked REPLACE overwrite
 * rows that share a primary key; plain inserts return the new row id, and updates return how many
 * rows changed.
 */
package com.rensafen.mercari.instantselling.data.source.db

import android.arch.lifecycle.LiveData
import android.arch.paging.DataSource
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update
import com.rensafen.mercari.instantselling.data.DeliveryStatus
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.model.InstantOffer
import io.reactivex.Flowable
import io.reactivex.Maybe
import timber.log.Timber

@Dao
interface InstantSaleDao {

    @Insert
    fun updateInstantOffer(offer: InstantOffer): Long

    @Query("select * from instant_offer where id = :offerId")
    fun getInstantOffer(offerId: String): Maybe<InstantOffer>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateInstantOffers(offers: List<InstantOffer>): List<Long>

    @Insert
    fun insertConversation(conversation: Conversation): Long

    /**
     * Deletes every conversation whose id is absent from the given list and returns how many rows
     * were removed.
     */
    @Query("delete from conversation where id not in (:data)")
    fun deleteConversationsNotInData(data: List<String>): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateConversations(conversations: List<Conversation>): List<Long>

    @Transaction
    fun deleteAndInsertInTransaction(reponse: List<Conversation>) {
        try {
            deleteConversationsNotInData(reponse.map(Conversation::id))

            updateConversations(reponse)
        } catch (e: Exception) {
            // The exception is only logged, so callers see a normal return even if either step
            // failed.
            Timber.e(e, "deleteAndInsertInTransaction")
        }
    }

    /**
     * This overload inserts a single message and returns its row id, unlike the list version
     * below, which updates.
     */
    @Insert
    fun updateInstantSale(chatMessage: ChatMessage): Long

    @Query("SELECT * from instant_offer order by timestamp")
    fun getInstantOffers(): LiveData<List<InstantOffer>>

    @Query("SELECT * from conversation")
    fun getAllConversations(): List<Conversation>

    @Query("select * from chat_message where conversation_id = :conversationId")
    fun getMessagesByConversationIdForMapping(conversationId: String): DataSource.Factory<Int, ChatMessage>

    /**
     * Room re-runs this query and emits a new list whenever the chat_message table changes.
     */
    @Query("select * from chat_message where conversation_id = :conversationId and delivery_status not in (:state)")
    fun getMessagesByConversationIdNotInState(conversationId: String, state: DeliveryStatus): Flowable<List<ChatMessage>>

    @Query("select * from conversation where conversation.id = :id")
    fun getAllConversationWithId(id: String): Maybe<Conversation>

    @Update
    fun updateConversation(conversation: Conversation): Int

    /**
     * Updates messages by primary key only; messages not already stored are not inserted.
     */
    @Update
    fun updateInstantSale(chatMessages: List<ChatMessage>)
}
