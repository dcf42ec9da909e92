/*
 * Shows a paged list of item view models in a RecyclerView and adds one extra row for network
 * state whenever that state is anything other than loaded. The extra row is backed by one shared
 * NetworkStateItemViewModel. setNetworkState changes it and sends insert, remove or change
 * notifications, so the adapter's notifications match what getItemCount reports. View types and
 * holders come from the TypesFactory. Partial rebinds read EnumSet payloads of DiffChange values,
 * and each list change publishes the last item's action to currentAction.
 */
package com.rensafen.mercari.instantselling.ui

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PagedList
import android.arch.paging.PagedListAdapter
import android.view.ViewGroup
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.data.MessageAction
import com.rensafen.mercari.instantselling.ui.holder.collection.BetterViewHolder
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel
import java.util.EnumSet

/**
 * Paging Adapter for the instant selling items.
 */
class InstantSellingAdapter(private val typesFactory: TypesFactory) : PagedListAdapter<ItemViewModel, BetterViewHolder<ItemViewModel>>(typesFactory.postComparator) {

    /**
     * Holds the action of the last loaded item, or null when the list is empty or that item has no
     * action.
     */
    val currentAction = MutableLiveData<MessageAction>()
    private val networkStateVM = ItemViewModel.NetworkStateItemViewModel(NetworkState.initial())

    override fun onBindViewHolder(holder: BetterViewHolder<ItemViewModel>, position: Int) {
        // Holders whose view type is the network-state type are bound to the shared model,
        // whatever the position.
        if (typesFactory.type(networkStateVM) == holder.itemViewType) {
            holder.bindTo(networkStateVM)
        } else {
            // A null item is a placeholder that has not been loaded yet, so the holder is left
            // unbound.
            getItem(position)?.let { item ->
                holder.bindTo(item)
            }
        }
    }

    override fun onBindViewHolder(holder: BetterViewHolder<ItemViewModel>, position: Int, payloads: MutableList<Any>) {
        val allChanges = EnumSet.noneOf(InstantSellingTypesFactoryImpl.DiffChange::class.java)
        payloads.forEach { payload ->
            allChanges.addAll(payload as EnumSet<InstantSellingTypesFactoryImpl.DiffChange>)
        }
        // Only a TEXT change triggers a rebind here. Empty payloads fall back to a full bind.
        if (allChanges.isNotEmpty()) {
            val post = getItem(position)
            allChanges.forEach { c ->
                when (c) {
                    InstantSellingTypesFactoryImpl.DiffChange.TEXT -> getItem(position)?.let { item -> holder.bindTo(item) }
                    else -> { // nothing to rebind
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BetterViewHolder<ItemViewModel> {
        return typesFactory.holder(viewType, parent)
    }

    private fun hasExtraRow(): Boolean {
        // The initial state also counts as not loaded, so the extra row shows before anything has
        // loaded.
        return networkStateVM.networkState != NetworkState.loaded()
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with 10 paged items and a loading state, itemCount is 11 and position 10 is
        // the network row.
        return if (hasExtraRow() && position == itemCount - 1) {
            networkStateVM.type(typesFactory)
        } else {
            // A placeholder item gets type -1.
            getItem(position)?.let { item -> typesFactory.type(item) } ?: -1
        }
    }

    override fun getItemCount(): Int {
        // extra view is for networkState.
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }


    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = networkStateVM.networkState
        val hadExtraRow = hasExtraRow()
        // A null state is stored as initial, which keeps the extra row visible.
        networkStateVM.networkState = newNetworkState ?: NetworkState.initial()
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // super.getItemCount() is the index just after the paged items, which is where the
                // extra row sits.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            // If the row stays visible and only its state changed, it is redrawn in place at the
            // last index.
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun onCurrentListChanged(currentList: PagedList<ItemViewModel>?) {
        currentAction.value = currentList?.lastOrNull()?.let { m ->
            when (m) {
                is ItemViewModel.NetworkStateItemViewModel -> null
                is ItemViewModel.OfferReceivedItemViewModel -> m.action
            }
        }
    }

}
