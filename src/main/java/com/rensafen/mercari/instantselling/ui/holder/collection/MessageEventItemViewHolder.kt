/*
 * Binds a message event row: a title, a subtitle, a remote icon image and, when the item has an
 * expiry time, a caption that counts down to it. The static create factory inflates the row layout
 * without attaching it to the parent and passes the shared Glide request manager in. Every bind
 * looks each view up again by id, and all displayed state comes from the bound item. The caption
 * is worked out once, against the device clock at bind time.
 */
package com.rensafen.mercari.instantselling.ui.holder.collection

import android.support.constraint.Group
import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensafen.mercari.ViewIds.Id
import com.rensafen.mercari.instantselling.inflate
import com.rensafen.mercari.instantselling.showIf
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import com.rensafen.mercari.ui.GlideRequestManager
import org.threeten.bp.Duration
import org.threeten.bp.ZonedDateTime
import uk.mercariapp.mercari.R

class MessageEventItemViewHolder(view: View,
                                 private val glide: GlideRequestManager)
    : BetterViewHolder<ItemViewModel.OfferReceivedItemViewModel>(view) {
    companion object {
        fun create(parent: ViewGroup, glide: GlideRequestManager): MessageEventItemViewHolder {
            val view = parent.inflate(LAYOUT, false)
            return MessageEventItemViewHolder(view, glide)
        }

        val LAYOUT: Int = R.layout.message_event_item
    }

    /**
     * Each call overwrites every view it touches, so a recycled row keeps nothing from the item it
     * showed before.
     */
    override fun bindTo(item: ItemViewModel.OfferReceivedItemViewModel) {
        val title = itemView.findViewById<EmojiAppCompatTextView>(Id.title)
        title.text = item.title

        val subtitle = itemView.findViewById<EmojiAppCompatTextView>(Id.subtitle)
        subtitle.text = item.text

        // If the image load fails, the icon shows the message event error drawable instead of
        // staying empty.
        glide.load(item.imageUrl).error(R.drawable.ic_message_event_error)
                .into(itemView.findViewById<ImageView>(Id.icon))

        // The whole caption group is toggled by whether expiryTimestamp is set, so rows without an
        // expiry hide the label as well as its text.
        itemView.findViewById<Group>(Id.caption_group).showIf(item.expiryTimestamp != null)
        val expiryTimestamp = item.expiryTimestamp
        if (expiryTimestamp != null)
        {
            val captionText = itemView.findViewById<TextView>(Id.caption_text)
            val text = SpannableStringBuilder()
            with (itemView.context) {
                text.append(getString(R.string.offer_expire_prefix))
                // Measured from the clock at bind time, so the caption does not change until the
                // row is bound again. A past expiry is shown as expired.
                val diff = Duration.between(ZonedDateTime.now(), expiryTimestamp)
                if (diff.isNegative) {
                    captionText.setText(R.string.offer_expired)
                    // This ends bindTo. The prefix already added to the builder is dropped,
                    // because the expired string replaces the whole caption.
                    return
                }
                // Pick the largest unit that fits the remaining time
                val (id, of) = when {
                    // Months are counted as 30-day blocks and weeks as 7-day blocks, and integer
                    // division rounds down. For example, 45 days gives 1 month, and 20 days gives
                    // 20/30 = 0, then 20/7 = 2 weeks. Under one hour, the minute count can be 0.
                    diff.toDays() / 30 > 0 -> {
                        R.plurals.month_future to (diff.toDays() / 30).toInt()
                    }
                    diff.toDays() / 7 > 0 -> {
                        R.plurals.week_future to (diff.toDays() / 7).toInt()
                    }
                    diff.toDays() > 0 -> {
                        R.plurals.day_future to diff.toDays().toInt()
                    }
                    diff.toHours() > 0 -> {
                        R.plurals.hour_future to diff.toHours().toInt()
                    }
                    else -> {
                        R.plurals.minute_future to diff.toMinutes().toInt()
                    }
                }
                
                // Exactly one remaining day shows a special "tomorrow" string in place of the
                // plural "1 day" form.
                if (id == R.plurals.day_future && of == 1) {
                    text.append(resources.getString(R.string.offer_exire_tomorrow))
                } else {
                    // The first count chooses the plural form and the second fills in the number
                    // in the formatted string.
                    text.append(resources.getQuantityString(id, of, of))
                }
            }
            // The finished caption is set as an immutable spanned string built from the builder.
            captionText.text = SpannedString(text)
        }
    }
}
