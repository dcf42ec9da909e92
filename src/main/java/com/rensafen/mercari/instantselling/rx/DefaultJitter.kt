package com.rensafen.mercari.instantselling.rx

import java.util.Random

/** Spreads retries out: each delay is scaled by a random factor from 0.5 up to 1.5. */
class DefaultJitter : Jitter {
    private val random = Random()

    override fun get(): Double = 0.5 + random.nextDouble()
}
