/*
 * Ties repository polling to a lifecycle. Each start launches a background loop that refreshes
 * instant offers. Each stop cancels that loop through a shared parent job, which is then replaced
 * for the next start.
 */
package com.rensafen.mercari.instantselling.data

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.isActive
import kotlinx.coroutines.experimental.CommonPool

class InstantOffersObserver(private val api: InstantSellingRepository) : LifecycleObserver {

    /**
     * Parent of the polling coroutines; cancelling it stops all of them together.
     */
    private var job: Job = Job()

    // Polls the repository once a minute while in the foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        async(CommonPool, parent = job) {
            while (isActive) {
                // A failed refresh skips the delay, so the loop retries immediately; after
                // cancellation isActive becomes false and the loop ends.
                try {
                    api.refreshInstantOffers()
                    delay(1, TimeUnit.MINUTES)
                } catch (e: Exception) {
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        job.cancel()
        // A cancelled parent would cancel every later child at once
        job = Job()
    }
}
