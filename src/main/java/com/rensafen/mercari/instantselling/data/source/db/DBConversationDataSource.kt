/*
 * Stores and reads conversations and chat messages through InstantSaleDao, exposing each database
 * call as an RxJava Completable, Maybe, Single or Flowable for ConversationStore callers. Blocking
 * DAO calls are wrapped in fromCallable so they run only when subscribed, while Room's own
 * reactive queries are returned directly. Writes that return a row id or count of -1 are turned
 * into an onError, and updateThreadAndMessages chains two updates so the second runs only after
 * the first succeeds.
 */
package com.rensafen.mercari.instantselling.data.source.db

import com.rensafen.mercari.instantselling.data.api.model.request.ConversationTaskUpdateRequestModel
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.data.model.Conversation
import com.rensafen.mercari.instantselling.data.source.ConversationStore
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.exceptions.Exceptions
import io.reactivex.schedulers.Schedulers
import com.rensafen.mercari.instantselling.data.DeliveryStatus

class DBConversationDataSource(private val instantSaleDao: InstantSaleDao) : ConversationStore {

    companion object {
        private var INSTANCE: DBConversationDataSource? = null

        /**
         * Returns the one stored instance; once INSTANCE is set, the dao passed on later calls is
         * ignored.
         */
        fun getInstance(instantSaleDao: InstantSaleDao): DBConversationDataSource {
            var source = INSTANCE

            if (source == null) {
                source = DBConversationDataSource(instantSaleDao)
                INSTANCE = source
            }

            return source
        }
    }

    private val conversationCache: HashMap<String, Conversation> = HashMap<String, Conversation>()

    override fun getConversations(): Flowable<List<Conversation>> {
        // Runs the blocking query once per subscription, on whichever thread subscribes, because
        // no scheduler is applied here.
        return Flowable.fromCallable<List<Conversation>> {
            instantSaleDao.getAllConversations()
        }
    }

    override fun setConversationsTo(reponse: List<Conversation>): Completable {
        return Completable.fromAction({
            // The DAO's transactional replace logs and swallows its own exceptions, so this
            // Completable can complete normally even when the write failed.
            instantSaleDao.deleteAndInsertInTransaction(reponse)
        })
    }

    override fun getConversationWithId(conversationId: String): Maybe<Conversation> {
        // Room's Maybe completes empty when no row has this id; subscribeOn moves the query to the
        // io scheduler.
        return instantSaleDao.getAllConversationWithId(conversationId)
                .subscribeOn(Schedulers.io())
    }

    override fun saveMessage(toDataBaseChatMessage: ChatMessage): Completable {
        val insertSingle = Observable.fromCallable<Long>({
            // Inserts one message; the Long returned is the new row id.
            return@fromCallable instantSaleDao.updateInstantSale(toDataBaseChatMessage)
        })
                .map {
                    // A row id of -1 becomes an onError, and ignoreElements then drops the id, so
                    // callers see only completion or that error.
                    if (it == -1L) {
                        throw Exceptions.propagate(RuntimeException("Failed disk load"))
                    }
                    it
                }

        return insertSingle.ignoreElements()
    }

    override fun saveConversation(conversation: Conversation): Completable {
        val insertSingle = Observable.fromCallable<Long> {
            return@fromCallable instantSaleDao.insertConversation(conversation)
        }
                .map {
                    if (it == -1L) {
                        throw Exceptions.propagate(RuntimeException("Failed disk load"))
                    }
                    it
                }

        return insertSingle.ignoreElements()
    }

    override fun getUnsentMessagesFromConversationWithId(conversationId: String): Flowable<List<ChatMessage>> {
        // The query excludes this Unsent status, so it returns the conversation's messages in
        // every other delivery state.
        return instantSaleDao.getMessagesByConversationIdNotInState(conversationId, DeliveryStatus.Unsent())
    }

    // Updates the conversation, then its messages, and emits the request's conversation.
    override fun updateThreadAndMessages(requestData: ConversationTaskUpdateRequestModel): Single<Conversation> {
        return Single.fromCallable {
            // @Update returns the number of rows changed, so 0 (no row with that id) passes the -1
            // check below and is not treated as an error.
            instantSaleDao.updateConversation(requestData.conversation)
        }.map {
            if (it == -1) {
                throw Exceptions.propagate(RuntimeException("Failed to update disk"))
            }
            it
        }
                .concatWith(
                        Single.fromCallable {
                            // concatWith subscribes to this only after the conversation update
                            // succeeds. A null message list becomes an empty update, and the Unit
                            // result is mapped to 1 so both Singles carry Int.
                            instantSaleDao.updateInstantSale(requestData.chatMessages ?: emptyList())
                        }
                                .map { 1 }
                )
                .lastOrError()
                .map { requestData.conversation }
    }
}
