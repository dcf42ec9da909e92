/*
 * Renders one row of a list of users who saved an item: bindTo stores the user, shows their name
 * or a fallback, and loads their photo through glide with a placeholder. Click listeners are set
 * once in init and read the stored user at click time, so a recycled holder reports whichever user
 * was bound last. Both callbacks are optional, and a click does nothing when its callback, the
 * bound user or that user's id is null. create inflates the row layout without attaching it to the
 * parent, as RecyclerView requires.
 */
package com.rensafen.mercari.feature.itemsaves.ui

import android.graphics.Outline
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import com.rensafen.mercari.feature.itemsaves.api.User
import com.rensafen.mercari.ui.GlideRequestManager
import uk.mercariapp.mercari.R

class UserItemSavesViewHolder(
        itemView: View,
        private val glide: GlideRequestManager,
        private val userChatClicked: ((user: String) -> Unit)? = null,
        private val profileCallback: ((user: String) -> Unit)? = null
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set only by bindTo; it stays null until the first bind, so clicks before then are ignored.
     */
    private var user: User? = null

    private val profileImage: ImageView = itemView.findViewById(R.id.profile_image)
    private val profileName: TextView = itemView.findViewById(R.id.profile_name)
    private val chatAction: TextView = itemView.findViewById(R.id.chat_button)

    init {

        // Clip the profile image to a circle
        profileImage.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the shorter side, so a 100x80 view gets an 80x80 rect with radius 40,
                // giving a full circle.
                val width = Math.min(view.width, view.height)
                outline.setRoundRect(0, 0, width, width, width / 2f)
            }

        }
        // Without this the outline only shapes shadows; enabling clipping makes the image draw
        // inside the circle.
        profileImage.clipToOutline = true

        chatAction.setOnClickListener {
            userChatClicked?.let { cb -> user?.id?.let { cb.invoke(it) } }
        }

        itemView.setOnClickListener {
            profileCallback?.let { cb -> user?.id?.let { cb.invoke(it) } }
        }


    }

    fun bindTo(user: User?) {

        this.user = user
        profileName.text = user?.name ?: "unknown"

        glide.load(user?.photoUrl)
                .placeholderId(R.drawable.prof_noimage)
                .into(profileImage)
    }

    companion object {
        fun create(
                parent: ViewGroup,
                glide: GlideRequestManager,
                chatCallback: ((user: String) -> Unit)?,
                profileCallback: ((user: String) -> Unit)?
        ): UserItemSavesViewHolder = UserItemSavesViewHolder(
                itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_saves_row, parent, false),
                glide = glide,
                userChatClicked = chatCallback,
                profileCallback = profileCallback
        )
    }

}
