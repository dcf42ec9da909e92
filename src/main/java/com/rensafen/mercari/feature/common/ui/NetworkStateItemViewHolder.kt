/*
 * Holds the one progress-bar row; create inflates row_network_state into a fresh holder, and
 * bindTo decides its visibility on every bind.
 */
package com.rensafen.mercari.feature.common.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.rensafen.mercari.feature.common.NetworkState
import uk.mercariapp.mercari.R

/** The row shown under a paged list while its next page loads. */
class NetworkStateItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val progressBar = view.findViewById<ProgressBar>(com.facebook.R.id.progress_bar)

    fun bindTo(networkState: NetworkState?, position: Int) {
        // The bar shows only while loading and never at position 0, so a loading row that is the
        // list's first row stays hidden; a null state also hides it.
        progressBar.visibility = if (position > 0 && networkState == NetworkState.LOADING) View.VISIBLE else View.GONE
    }

    companion object {
        fun create(parent: ViewGroup) = NetworkStateItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_network_state, parent, false))
    }
}
