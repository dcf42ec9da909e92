/*
 * create inflates the shared row_network_state layout and returns a holder with no binding logic
 * of its own.
 */
package com.rensafen.mercari.feature.searchresult.viewholder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.mercariapp.mercari.R

/** The loading row under the search results, spanning every column of the grid. */
class FooterViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun create(context: Context, parent: ViewGroup): FooterViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.row_network_state, parent, false)
            (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
            return FooterViewHolder(view)
        }
    }
}
