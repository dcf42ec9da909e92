/*
 * Wraps a MessageAction.Choice in a sealed view-model type for the UI.
 */
package com.rensafen.mercari.instantselling.ui.viewmodel

import com.rensafen.mercari.instantselling.data.MessageAction

sealed class ActionViewModel {
    data class ChoiceViewModel(val choice: MessageAction.Choice): ActionViewModel()
}
