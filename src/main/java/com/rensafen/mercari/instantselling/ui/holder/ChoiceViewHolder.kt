/*
 * A row holder for one choice action. bindTo stores the model and shows the choice text. A click
 * listener, set once in init, passes the bound choice's task to the handler. Clicks that arrive
 * before any bind are ignored, because model is still null.
 */
package com.rensafen.mercari.instantselling.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensafen.mercari.ViewIds
import com.rensafen.mercari.instantselling.data.statemachine.TaskDescription
import com.rensafen.mercari.instantselling.inflate
import com.rensafen.mercari.instantselling.ui.viewmodel.ActionViewModel
import uk.mercariapp.mercari.R

class ChoiceViewHolder(view: View, private val click: (taskDesc: TaskDescription) -> Unit) : ActionViewHolder<ActionViewModel.ChoiceViewModel>(view) {

    /**
     * Replaced on every bind, so a recycled view always reports the choice it currently shows.
     */
    private var model: ActionViewModel.ChoiceViewModel? = null

    init {
        view.setOnClickListener {
            val item = model
            if (item != null) {
                click(item.choice.task)
            }
        }
    }

    override fun bindTo(item: ActionViewModel.ChoiceViewModel) {
        model = item
        (view.findViewById<View>(ViewIds.Id.text) as TextView).text = item.choice.text
    }

    companion object {
        val LAYOUT: Int = R.layout.action_choice_item

        /**
         * Inflates LAYOUT without attaching it to parent, which is what RecyclerView expects.
         */
        fun create(parent: ViewGroup, clickHandler: (taskDesc: TaskDescription) -> Unit): ChoiceViewHolder {
            return ChoiceViewHolder(parent.inflate(LAYOUT, false), clickHandler)
        }
    }
}
