/*
 * Lists the saved-by users as a paged list, with the extra row present exactly while networkState
 * is LOADING. That row drives getItemCount and getItemViewType, and setNetworkState sends the
 * matching insert, remove or change notice. Users match by id and compare by full data-class
 * equality.
 */
package com.rensafen.mercari.feature.itemsaves.ui

import android.arch.paging.PagedListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.common.ui.NetworkStateItemViewHolder
import com.rensafen.mercari.feature.itemsaves.api.User
import com.rensafen.mercari.ui.GlideRequestManager
import uk.mercariapp.mercari.R

/**
 * The users who saved an item, with a loading row at the end while the next page loads.
 * retryCallback is run when a failed load is retried.
 */
class ItemSavesAdapter(
        private val glide: GlideRequestManager,
        private val retryCallback: (() -> Unit)?,
        private val onChatClick: (String) -> Unit,
        private val onProfileClick: (String) -> Unit
) : PagedListAdapter<User, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    private var networkState: NetworkState? = null

    /**
     * View types are layout ids, so row_network_state selects the progress row and every other
     * type becomes a user row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        R.layout.row_network_state -> NetworkStateItemViewHolder.create(parent)
        else -> UserItemSavesViewHolder.create(parent, glide, onChatClick, onProfileClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserItemSavesViewHolder -> holder.bindTo(getItem(position))
            is NetworkStateItemViewHolder -> holder.bindTo(networkState, position)
        }
    }

    private fun hasExtraRow() = networkState == NetworkState.LOADING

    /**
     * Example: 10 users while loading gives itemCount 11, and position 10 is the progress row.
     */
    override fun getItemViewType(position: Int) =
            if (hasExtraRow() && position == itemCount - 1) R.layout.row_network_state else R.layout.item_saves_row

    override fun getItemCount() = super.getItemCount() + if (hasExtraRow()) 1 else 0

    fun setNetworkState(newNetworkState: NetworkState?) {
        // The old state and row presence are read before assigning, because hasExtraRow reads the
        // field.
        val previousState = networkState
        val hadExtraRow = hasExtraRow()
        networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            // super.getItemCount() is the user count, which is also the extra row's index: where
            // it is removed from or inserted at.
            if (hadExtraRow) notifyItemRemoved(super.getItemCount()) else notifyItemInserted(super.getItemCount())
        } else if (hasExtraRow && previousState != newNetworkState) {
            // While the row is present, itemCount - 1 is its index, so this rebinds it in place.
            notifyItemChanged(itemCount - 1)
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<User>() {
            // areContentsTheSame uses the data class's generated equals over all six User fields.
            override fun areItemsTheSame(oldItem: User, newItem: User) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: User, newItem: User) = oldItem == newItem
        }
    }
}
