/*
 * Wraps a Kotlin lambda as an arch-core Function, forwarding each apply call to it.
 */
package com.rensafen.mercari.instantselling

import android.arch.core.util.Function

class FunctionAdapter<T, R>(
        private val function: (T) -> R
) : Function<T, R> {
    override fun apply(t: T): R {
        return function.invoke(t)
    }
}
