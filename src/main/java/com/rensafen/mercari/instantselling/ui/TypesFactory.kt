package com.rensafen.mercari.instantselling.ui

import android.support.v7.util.DiffUtil
import android.view.ViewGroup
import com.rensafen.mercari.instantselling.ui.holder.collection.BetterViewHolder
import com.rensafen.mercari.instantselling.ui.viewmodel.ItemViewModel

/** Chooses each conversation row's view type and makes its holder; compares rows for paging. */
interface TypesFactory {
    fun type(viewType: ItemViewModel): Int

    fun holder(type: Int, viewGroup: ViewGroup?): BetterViewHolder<ItemViewModel>

    val postComparator: DiffUtil.ItemCallback<ItemViewModel>
}
