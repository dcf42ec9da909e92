/*
 * Adapts chat data into sealed list-item models that each expose a direction, a message type and a
 * message ID. The offer item wraps a ChatMessage and reads its text, action, image, title and
 * expiry on every access, the last three from string metadata keys. The network-state item holds a
 * mutable NetworkState and reports a default type and direction. The view type comes from a
 * TypesFactory, which is given the item itself.
 */
package com.rensafen.mercari.instantselling.ui.viewmodel

import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.MessageAction
import com.rensafen.mercari.instantselling.data.MessageType
import com.rensafen.mercari.instantselling.data.converter.DataConverters
import com.rensafen.mercari.instantselling.data.model.ChatMessage
import com.rensafen.mercari.instantselling.ui.TypesFactory
import org.threeten.bp.ZonedDateTime

sealed class ItemViewModel {

    //region Members
    abstract val direction: ConversationDirection

    abstract val messageType: MessageType

    abstract val messageID: String
    //endregion

    fun type(typesFactory: TypesFactory): Int {
        // The factory decides the integer view type from this instance.
        return typesFactory.type(this)
    }

    //region ViewModels
    class OfferReceivedItemViewModel(val chatMessage: ChatMessage) : ItemViewModel() {
        companion object {
            val IMAGE_KEY = "image_key"
            val TITLE_KEY = "title_key"
            val EXPIRE_KEY = "expire_key"
        }

        val text: String? get() = chatMessage.text

        val action: MessageAction? get() = chatMessage.actions.action

        val imageUrl: String? get() = chatMessage.metadata[IMAGE_KEY]

        val title: String? get() = chatMessage.metadata[TITLE_KEY]

        /**
         * Parsed from the raw metadata string on every read, not cached.
         */
        val expiryTimestamp: ZonedDateTime? get() {
            val expiry = chatMessage.metadata[EXPIRE_KEY]
            return DataConverters.Timestamp.toZonedDateTime(expiry)
        }

        val hasImage: Boolean get() = chatMessage.metadata[IMAGE_KEY] != null

        /**
         * A message without an id reports an empty string, which is the same ID every
         * NetworkStateItemViewModel reports.
         */
        override val messageID: String get() = chatMessage.id ?: ""

        override val messageType: MessageType get() = chatMessage.messageType

        override val direction: ConversationDirection get() = chatMessage.direction

        /**
         * Compares only the wrapped messages using ChatMessage equality, so a null argument yields
         * false.
         */
        fun equalModel(offerReceivedItemViewModel: OfferReceivedItemViewModel?) =
            chatMessage == offerReceivedItemViewModel?.chatMessage
    }

    class NetworkStateItemViewModel(var networkState: NetworkState) : ItemViewModel() {
        override val messageType: MessageType get() = MessageType.Default()

        override val direction: ConversationDirection get() = ConversationDirection.Default()

        override val messageID: String get() = ""
    }
    //endregion
}
