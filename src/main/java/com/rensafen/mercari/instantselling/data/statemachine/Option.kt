package com.rensafen.mercari.instantselling.data.statemachine

/**
 * One answer the user may pick: its [text], the [task] it stands for, whether that task runs
 * ([type]), the action recorded as pending while it runs ([preChatTask]) and the message that
 * follows it ([next]).
 */
data class Option(
        val text: String,
        val type: OptionType,
        val task: TaskDescription,
        val preChatTask: ChatAction = ChatAction(ChatActionType.TASK),
        val next: String = "")
