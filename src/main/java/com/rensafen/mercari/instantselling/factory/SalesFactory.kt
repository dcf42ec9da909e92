/*
 * Holds an atomic counter starting at zero and a constant length limit of 50.
 */
package com.rensafen.mercari.instantselling.factory

import java.util.concurrent.atomic.AtomicInteger

class SalesFactory {

    companion object {
        private const val MAX_LENGTH = 50
    }

    private val counter = AtomicInteger(0)

}
