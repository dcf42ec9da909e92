/*
 * Keeps two static lookup tables, one for ChatActionType and one for TaskDescription, each turning
 * an enum constant's ordinal into a small fixed case number. Both are filled in the static
 * initializer the first time the class is used. A switch on table[value.ordinal()] then keeps the
 * same case numbers even if the enum constants are reordered.
 */
package com.rensafen.mercari.coroutines;

import com.rensafen.mercari.instantselling.data.statemachine.ChatActionType;
import com.rensafen.mercari.instantselling.data.statemachine.TaskDescription;

// Maps enum ordinals to the case indices used when switching over state machine enums.
public final class StateMachineSwitchMaps {

    /**
     * Sized from values().length so every ordinal has a slot; any constant not assigned below
     * keeps 0, which matches no case number.
     */
    public static final int[] $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType = new int[ChatActionType.values().length];
    public static final int[] $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$TaskDescription;

    static {
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType[ChatActionType.ADD_MESSAGE.ordinal()] = 1;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType[ChatActionType.LOADING.ordinal()] = 2;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType[ChatActionType.DEEPLINK.ordinal()] = 3;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType[ChatActionType.NONE.ordinal()] = 4;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType[ChatActionType.FAIL_MESSAGE.ordinal()] = 5;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$ChatActionType[ChatActionType.TASK.ordinal()] = 6;
        // A blank static final must be assigned exactly once in the initializer, so this table is
        // created here rather than at its declaration.
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$TaskDescription = new int[TaskDescription.values().length];
        // Numbering restarts at 1 because the two tables are independent; only the four listed
        // TaskDescription constants get non-zero entries.
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$TaskDescription[TaskDescription.ACCEPT_OFFER.ordinal()] = 1;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$TaskDescription[TaskDescription.DECLINE_OFFER.ordinal()] = 2;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$TaskDescription[TaskDescription.UNKNOWN.ordinal()] = 3;
        $SwitchMap$com$rensafen$mercari$instantselling$data$statemachine$TaskDescription[TaskDescription.OFFER_EXPLANATION1.ordinal()] = 4;
    }
}
