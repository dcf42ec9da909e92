/*
 * Binds an outgoing text message row by putting the item's text into its text view. It uses the
 * same view model type as the incoming row and differs from it only in the layout it inflates.
 */
package com.rensafen.mercari.instantselling.ui.holder.collection

import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.view.View
import android.view.ViewGroup
import com.rensafen.mercari.ViewIds.Id
import com.rensafen.mercari.instantselling.inflate
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import uk.mercariapp.mercari.R

class MessageOutItemViewHolder(view: View)
    : BetterViewHolder<ItemViewModel.OfferReceivedItemViewModel>(view) {
    companion object {
        fun create(parent: ViewGroup): MessageOutItemViewHolder {
            val view = parent.inflate(LAYOUT, false)
            return MessageOutItemViewHolder(view)
        }

        val LAYOUT: Int = R.layout.message_out_item
    }

    /**
     * Only item.text is shown here. The rest of the model is left unused by this row.
     */
    override fun bindTo(item: ItemViewModel.OfferReceivedItemViewModel) {
        val text = itemView.findViewById<EmojiAppCompatTextView>(Id.text)
        text.text = item.text
    }
}
