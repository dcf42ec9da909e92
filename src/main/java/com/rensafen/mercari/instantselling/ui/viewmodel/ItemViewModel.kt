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
    abstract fun direction(): ConversationDirection

    abstract fun messageType(): MessageType

    abstract fun messageID(): String
    //endregion

    fun type(typesFactory: TypesFactory): Int {
        // The view type is chosen by the factory, which is handed this item itself.
        return typesFactory.accept(this)
    }

    //region ViewModels
    class OfferReceivedItemViewModel(val chatMessage: ChatMessage) : ItemViewModel() {
        /**
         * Keys looked up in the message's extras map for offer details.
         */
        companion object {
            val IMAGE_KEY = "image_key"
            val TITLE_KEY = "title_key"
            val EXPIRE_KEY = "expire_key"
        }

        fun getText(): String? = chatMessage.text

        fun getAction(): MessageAction? = chatMessage.actionData.action

        fun getImageUrl(): String? = chatMessage.extras[IMAGE_KEY]

        fun getTitle(): String? = chatMessage.extras[TITLE_KEY]

        fun getExpiryTimestamp(): ZonedDateTime? {
            val expiry = chatMessage.extras[EXPIRE_KEY]
            return DataConverters.Timestamp.toZonedDateTime(expiry)
        }

        /**
         * Only presence is checked, so an empty URL string still counts as an image.
         */
        fun hasImage(): Boolean = chatMessage.extras[IMAGE_KEY] != null

        override fun messageID(): String = chatMessage.id

        override fun messageType(): MessageType = chatMessage.messageType

        override fun direction(): ConversationDirection = chatMessage.direction

        /**
         * A null argument yields false, since this item's message is never null.
         */
        fun equalModel(offerReceivedItemViewModel: OfferReceivedItemViewModel?) =
            chatMessage == offerReceivedItemViewModel?.chatMessage
    }

    class NetworkStateItemViewModel(var networkState: NetworkState) : ItemViewModel() {
        override fun messageType(): MessageType = MessageType.Default()

        override fun direction(): ConversationDirection = ConversationDirection.Default()

        /**
         * Every network-state item reports the same empty ID.
         */
        override fun messageID(): String = ""
    }
    //endregion
}
