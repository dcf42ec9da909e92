/*
 * Maps each item view model in a conversation list to a view type, builds the matching view holder
 * and supplies the DiffUtil callback that decides how list updates are applied. type picks an
 * integer view type from the model's variant, message type and direction, and holder turns those
 * same integers back into holder instances. The two must stay in step, because any integer
 * returned by type that holder does not list ends in an exception. postComparator compares models
 * by messageID and marks changed text messages with a TEXT payload.
 */
package com.rensafen.mercari.instantselling.ui

import android.support.v7.util.DiffUtil
import android.view.ViewGroup
import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.MessageType
import com.rensafen.mercari.instantselling.ui.holder.collection.BetterViewHolder
import com.rensafen.mercari.instantselling.ui.holder.collection.MessageEventItemViewHolder
import com.rensafen.mercari.instantselling.ui.holder.collection.MessageInItemViewHolder
import com.rensafen.mercari.instantselling.ui.holder.collection.MessageInWithImageItemViewHolder
import com.rensafen.mercari.instantselling.ui.holder.collection.MessageOutItemViewHolder
import com.rensafen.mercari.instantselling.ui.holder.collection.RetryViewHolder
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import com.rensafen.mercari.ui.GlideRequestManager
import java.util.EnumSet

/**
 * The Glide request manager and retry callback are held only to be handed to the holders created
 * in holder.
 */
class InstantSellingTypesFactoryImpl(
    private val glide: GlideRequestManager,
    private val retryCallback: () -> Unit
) : TypesFactory {
    /**
     * Payload flag returned by getChangePayload; TEXT marks a text message whose contents changed.
     */
    enum class DiffChange { TEXT }

    /**
     * Each layout constant doubles as the view type id, so holder must switch on the same
     * constants. Example: an ActionEvent with ActiveState direction gives
     * MessageInWithImageItemViewHolder.LAYOUT when hasImage is true and
     * MessageInItemViewHolder.LAYOUT when it is false.
     */
    override fun type(viewType: ItemViewModel): Int = when (viewType) {
        is ItemViewModel.NetworkStateItemViewModel -> RetryViewHolder.RetryViewType.viewType
        is ItemViewModel.OfferReceivedItemViewModel -> when (viewType.messageType) {
            is MessageType.TextEvent -> when (viewType.direction) {
                is ConversationDirection.ActiveState -> MessageInItemViewHolder.LAYOUT
                is ConversationDirection.LoadErrorState -> MessageOutItemViewHolder.LAYOUT
                is ConversationDirection.Default -> TODO()
            }

            is MessageType.ActionEvent -> when (viewType.direction) {
                is ConversationDirection.ActiveState -> if (viewType.hasImage) MessageInWithImageItemViewHolder.LAYOUT else MessageInItemViewHolder.LAYOUT
                is ConversationDirection.LoadErrorState -> TODO()
                is ConversationDirection.Default -> TODO()
            }

            is MessageType.EmptyEvent -> MessageEventItemViewHolder.LAYOUT
            is MessageType.Default -> throw UnsupportedOperationException("Should never get here!")
        }
    }

    /**
     * Glide goes only to the image-capable and event holders, and the retry callback only to the
     * retry holder.
     */
    override fun holder(type: Int, viewGroup: ViewGroup?): BetterViewHolder<ItemViewModel> {
        if (viewGroup == null) throw RuntimeException("ViewGroup cannot be null")

        return when (type) {
            RetryViewHolder.RetryViewType.viewType -> RetryViewHolder.RetryViewType.create(viewGroup, retryCallback)
            MessageOutItemViewHolder.LAYOUT -> MessageOutItemViewHolder.create(viewGroup)
            MessageInItemViewHolder.LAYOUT -> MessageInItemViewHolder.create(viewGroup)
            MessageInWithImageItemViewHolder.LAYOUT -> MessageInWithImageItemViewHolder.create(viewGroup,glide)
            MessageEventItemViewHolder.LAYOUT -> MessageEventItemViewHolder.create(viewGroup, glide)
            else -> throw RuntimeException("Illegal view type")
        } as BetterViewHolder<ItemViewModel>
    }

    /**
     * Built once on first access, then the same callback instance is reused.
     */
    override val postComparator: DiffUtil.ItemCallback<ItemViewModel> by lazy {
        object : DiffUtil.ItemCallback<ItemViewModel>() {
            /**
             * Network state rows always count as unchanged, and only text events are compared
             * field by field.
             */
            override fun areContentsTheSame(oldItem: ItemViewModel, newItem: ItemViewModel): Boolean {
                return when (newItem) {
                    is ItemViewModel.NetworkStateItemViewModel -> true
                    is ItemViewModel.OfferReceivedItemViewModel -> {
                        // Null when the old item is another variant; that null is what equalModel
                        // receives.
                        val cast = oldItem as? ItemViewModel.OfferReceivedItemViewModel
                        when (newItem.messageType) {
                            is MessageType.TextEvent -> newItem.equalModel(cast)
                            is MessageType.ActionEvent -> false
                            is MessageType.EmptyEvent -> false
                            is MessageType.Default -> false
                        }
                    }
                }
            }

            /**
             * Identity rests solely on messageID, whatever the variant, so two different variants
             * sharing an id count as the same item.
             */
            override fun areItemsTheSame(oldItem: ItemViewModel, newItem: ItemViewModel): Boolean {
                return oldItem.messageID == newItem.messageID
            }

            /**
             * DiffUtil asks for a payload only when areItemsTheSame is true and areContentsTheSame
             * is false. Here a text event yields a set holding TEXT, and every other case yields
             * null.
             */
            override fun getChangePayload(oldItem: ItemViewModel, newItem: ItemViewModel): EnumSet<DiffChange>? {
                val enumSet: EnumSet<DiffChange> = EnumSet.noneOf(DiffChange::class.java)

                when (newItem) {
                    is ItemViewModel.NetworkStateItemViewModel -> {
                        EnumSet.noneOf(DiffChange::class.java)
                    }
                    is ItemViewModel.OfferReceivedItemViewModel -> {
                        when (newItem.messageType) {
                            is MessageType.TextEvent -> enumSet.add(DiffChange.TEXT)
                            is MessageType.ActionEvent ->{}
                            is MessageType.EmptyEvent -> {}
                            is MessageType.Default -> {}
                        }
                    }
                }

                // An empty set becomes null, which tells DiffUtil there is no partial payload, so
                // the row is rebound in full.
                return if (enumSet.isEmpty()) null else enumSet
            }
        }
    }
}
