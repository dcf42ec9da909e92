/*
 * Supplies the multiplier that ExpBackoff applies to each retry delay.
 */
package com.rensafen.mercari.instantselling.rx

interface Jitter {

    /**
     * Scales delay times attempt squared; negative products become zero.
     */
    fun get(): Double

    companion object {

        val NO_OP: () -> Int = { 1 }

    }
}
