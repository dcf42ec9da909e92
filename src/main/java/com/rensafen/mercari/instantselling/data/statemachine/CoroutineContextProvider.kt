/*
 * Supplies a job plus main-thread and background coroutine contexts. The members are open and
 * lazy, so a subclass can substitute other contexts.
 */
package com.rensafen.mercari.instantselling.data.statemachine

import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI

open class CoroutineContextProvider {
    open val job: Job = Job()

    open val Main: CoroutineContext by lazy { UI }
    open val IO: CoroutineContext by lazy { CommonPool }
}
