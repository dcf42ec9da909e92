package com.rensafen.mercari.instantselling.ui.holder

import android.view.View

/** The view of one answer the user may pick, bound to its model. */
abstract class ActionViewHolder<in T>(val view: View) {
    abstract fun bindTo(item: T)
}
