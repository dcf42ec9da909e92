/*
 * Draws the footer row for one network state. The click listener is attached once in init, so
 * bindTo only toggles visibility and text on each rebind.
 */
package com.rensafen.mercari.instantselling.ui.holder.collection

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.inflate
import com.rensafen.mercari.instantselling.showIf
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import uk.mercariapp.mercari.R

/** The row under the conversation while it loads: a progress bar, or the error with a retry button. */
class RetryViewHolder(view: View, private val retryCallback: () -> Unit)
    : BetterViewHolder<ItemViewModel.NetworkStateItemViewModel>(view) {

    init {
        itemView.findViewById<View>(R.id.retry_button).setOnClickListener { retryCallback() }
    }

    override fun bindTo(item: ItemViewModel.NetworkStateItemViewModel) {
        val state: NetworkState = item.networkState
        // RUNNING shows only the progress bar. FAILED shows the button, and shows the message only
        // when it is non-null.
        itemView.findViewById<ProgressBar>(R.id.progress_bar).showIf(state.status == NetworkState.Status.RUNNING)
        val failed = state.status == NetworkState.Status.FAILED
        itemView.findViewById<View>(R.id.retry_button).showIf(failed)
        itemView.findViewById<TextView>(R.id.error_msg).apply {
            showIf(failed && state.message != null)
            // Text is set even while the view is hidden, so a null message clears text left over
            // from an earlier bind.
            text = state.message
        }
    }

    object RetryViewType {
        /**
         * The layout resource id doubles as the view type, which keeps it distinct from other
         * layout-based types.
         */
        val viewType: Int = R.layout.instant_selling_retry_item

        fun create(parent: ViewGroup, retryCallback: () -> Unit) =
                RetryViewHolder(parent.inflate(viewType, false), retryCallback)
    }
}
