/*
 * Rebuilds the choice buttons in the options_container flexbox each time the observed
 * MessageAction changes. It clears the container, then adds one ChoiceViewHolder view per choice
 * when the action is an OptionsAction. A tap on a choice goes to
 * activity.actionViewModel.inputSelected. When isVisibilityChanged reports a change, the
 * container's visibility is updated with a slide animation.
 */
package com.rensafen.mercari.instantselling.ui

import android.arch.lifecycle.Observer
import android.support.constraint.ConstraintLayout
import android.support.transition.TransitionManager
import android.support.transition.Slide
import com.google.android.flexbox.FlexboxLayout
import com.rensafen.mercari.R
import com.rensafen.mercari.instantselling.data.MessageAction
import com.rensafen.mercari.instantselling.isVisibilityChanged
import com.rensafen.mercari.instantselling.showIf
import com.rensafen.mercari.instantselling.ui.holder.ChoiceViewHolder
import com.rensafen.mercari.instantselling.ui.viewmodel.ActionViewModel

internal class OptionsObserver<T>(private val activity: InstantSellingActivity) : Observer<T> {
    override fun onChanged(t: T?) {
        // The observed value must be a MessageAction or null, or this cast throws
        // ClassCastException.
        renderOptions(t as MessageAction?)
    }

    fun renderOptions(messageAction: MessageAction?) {
        // Clearing first means a null or non-options action leaves the container empty, and
        // repeated updates never stack old buttons.
        activity.findViewById<FlexboxLayout>(R.id.options_container).removeAllViews()

        if (messageAction is MessageAction.OptionsAction) {
            messageAction.choices.map(ActionViewModel::ChoiceViewModel).forEach {
                val holder = ChoiceViewHolder.create(activity.findViewById<FlexboxLayout>(R.id.options_container)) { desc ->
                    activity.actionViewModel.inputSelected(desc)
                }
                holder.bindTo(it)
                activity.findViewById<FlexboxLayout>(R.id.options_container).addView(holder.view)
            }
        }

        // showIf runs only when isVisibilityChanged returns true for the has-children flag;
        // otherwise the visibility is left untouched here.
        val wasGone = activity.findViewById<FlexboxLayout>(R.id.options_container)
            .isVisibilityChanged(activity.findViewById<FlexboxLayout>(R.id.options_container).childCount != 0)
        if (wasGone) {
            val container: ConstraintLayout = activity.findViewById(R.id.list_container)

            // The slide takes 400 ms after a 500 ms delay, and it animates changes inside
            // list_container.
            val transition = Slide()
            transition.setDuration(400L)
            transition.setStartDelay(500L)

            // beginDelayedTransition has to come before showIf so the framework records the layout
            // before the visibility change.
            TransitionManager.beginDelayedTransition(container, transition)
            activity.findViewById<FlexboxLayout>(R.id.options_container)
                .showIf(activity.findViewById<FlexboxLayout>(R.id.options_container).childCount != 0)
        }
    }
}
