/*
 * Shows paged people search suggestions in a RecyclerView, with one trailing progress row while
 * the network state is LOADING. The item count and view types come from the paged list size plus
 * that optional row. setNetworkState compares whether the row is present before and after a
 * change, then sends the matching insert or remove notification. Person rows come from the nested
 * holder, which clips the avatar to a circle and passes the bound user's id to the optional
 * profile callback on tap.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.paging.PagedListAdapter
import android.graphics.Outline
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.common.ui.NetworkStateItemViewHolder
import com.rensafen.mercari.ui.GlideRequestManager
import uk.mercariapp.mercari.R

class PeopleSearchAdapter(
        private val glide: GlideRequestManager,
        private val profileCallback: ((String) -> Unit)?
) : PagedListAdapter<SearchSuggestionUser, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Read by hasExtraRow, so the item count and view types depend on it; change it only through
     * setNetworkState so that notifications stay in step.
     */
    private var networkState: NetworkState? = null
    /**
     * View types are layout resource ids, so the id from getItemViewType picks the holder here;
     * any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.people_suggestion_row -> PersonSuggestionViewHolder.create(parent, glide, profileCallback)
            R.layout.row_network_state -> NetworkStateItemViewHolder.create(parent)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // getItem can return null for a placeholder item; bindTo then shows "unknown".
            R.layout.people_suggestion_row -> (holder as PersonSuggestionViewHolder).bindTo(getItem(position))
            R.layout.row_network_state -> (holder as NetworkStateItemViewHolder).bindTo(networkState, position)
        }
    }

    // The network state row is appended only while in the loading state
    private fun hasExtraRow() = networkState != null && networkState == NetworkState.LOADING

    override fun getItemViewType(position: Int): Int {
        // Example: 10 loaded users while LOADING gives itemCount 11, so position 10 is the network
        // row and positions 0 to 9 are people.
        return if (hasExtraRow() && position == itemCount - 1) {
            R.layout.row_network_state
        } else {
            R.layout.people_suggestion_row
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    companion object {

        /**
         * Rows match by id, so a new name or photo for the same id rebinds that row in place;
         * contents are compared with SearchSuggestionUser's equals.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchSuggestionUser>() {
            override fun areItemsTheSame(oldUser: SearchSuggestionUser, newUser: SearchSuggestionUser) =
                    oldUser.id == newUser.id

            override fun areContentsTheSame(oldUser: SearchSuggestionUser, newUser: SearchSuggestionUser) =
                    oldUser == newUser
        }
    }

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        // Presence must be read before the state is assigned, or the before and after values would
        // be the same.
        val hadExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                // The paged size is also the extra row's index: with 10 users, the row sits at
                // position 10.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }

    class PersonSuggestionViewHolder(
            itemView: View,
            private val glide: GlideRequestManager,
            private val userProfileClicked: ((String) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {

        private val profileImage = itemView.findViewById<ImageView>(R.id.profile_image)
        private val profileName = itemView.findViewById<TextView>(R.id.profile_name)
        private var user: SearchSuggestionUser? = null

        init {
            profileImage.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Using the larger side for both width and height, with half of it as the
                    // corner radius, gives a circle: a 48x48 view gets radius 24.
                    val size = Math.max(view.width, view.height)
                    outline.setRoundRect(0, 0, size, size, size / 2f)
                }
            }
            profileImage.clipToOutline = true
            // The listener is set once and reads the current user field, so each rebind changes
            // the reported id; a tap does nothing without a callback or with a null user or id.
            itemView.setOnClickListener {
                userProfileClicked?.let { callback ->
                    user?.id?.let(callback)
                }
            }
        }

        fun bindTo(user: SearchSuggestionUser?) {
            this.user = user
            profileName.text = user?.name ?: "unknown"

            glide.load(user?.photoUrl)
                .placeholderId(R.drawable.prof_noimage)
                .into(profileImage)
        }

        companion object {
            fun create(parent: ViewGroup,
                       glide: GlideRequestManager,
                       profileCallback: ((String) -> Unit)?): PersonSuggestionViewHolder {
                // attachToRoot is false because RecyclerView attaches the row itself.
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.people_suggestion_row, parent, false)
                return PersonSuggestionViewHolder(view, glide, profileCallback)
            }
        }

    }
}
