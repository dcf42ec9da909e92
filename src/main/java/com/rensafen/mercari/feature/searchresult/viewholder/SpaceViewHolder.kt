/*
 * Wraps an inflated space row layout in a RecyclerView view holder, which the private constructor
 * lets only create build.
 */
package com.rensafen.mercari.feature.searchresult.viewholder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import uk.mercariapp.mercari.R

class SpaceViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): SpaceViewHolder {
            // Passing parent with false applies its layout params without attaching the view,
            // since RecyclerView attaches rows itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_space_for_search_result, parent, false)
            return SpaceViewHolder(view)
        }
    }
}
