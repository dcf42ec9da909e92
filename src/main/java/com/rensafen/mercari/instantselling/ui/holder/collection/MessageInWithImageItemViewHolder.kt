/*
 * Binds an incoming message row that carries an image: it sets the item's text and loads
 * item.imageUrl through the shared Glide request manager. The create factory inflates the row
 * layout without attaching it to the parent. The image is cut to match the chat bubble shape.
 */
package com.rensafen.mercari.instantselling.ui.holder.collection

import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rensafen.mercari.ViewIds.Id
import com.rensafen.mercari.instantselling.inflate
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import com.bumptech.glide.request.RequestOptions
import com.rensafen.mercari.ui.GlideRequestManager
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import uk.mercariapp.mercari.R

class MessageInWithImageItemViewHolder(view: View,
                                       private val glide: GlideRequestManager)
    : BetterViewHolder<ItemViewModel.OfferReceivedItemViewModel>(view) {
    companion object {
        fun create(parent: ViewGroup, glide: GlideRequestManager): MessageInWithImageItemViewHolder {
            val view = parent.inflate(LAYOUT, false)
            return MessageInWithImageItemViewHolder(view, glide)
        }

        val LAYOUT: Int = R.layout.message_in_with_image_item
    }

    override fun bindTo(item: ItemViewModel.OfferReceivedItemViewModel) {
        val text = itemView.findViewById<EmojiAppCompatTextView>(Id.text)
        text.text = item.text

        val image = itemView.findViewById<ImageView>(Id.image)

        // Rounds only the top corners, using the chat_bubble_radius dimension converted to pixels
        // and a margin of 0, so the image joins the bubble below it. No error drawable is set
        // here, unlike the event row.
        glide.load(item.imageUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(itemView.resources.getDimensionPixelSize(
                        R.dimen.chat_bubble_radius), 0, RoundedCornersTransformation.CornerType.TOP)))
                .into(image)

    }
}
