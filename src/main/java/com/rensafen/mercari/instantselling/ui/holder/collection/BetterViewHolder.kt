package com.rensafen.mercari.instantselling.ui.holder.collection

import android.support.v7.widget.RecyclerView
import android.view.View

/** A conversation row's holder, bound to one row model at a time. */
abstract class BetterViewHolder<in T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindTo(item: T)
}
