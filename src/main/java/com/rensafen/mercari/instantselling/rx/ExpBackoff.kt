package com.rensafen.mercari.instantselling.rx

import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.ranges.coerceAtLeast

/**
 * Retry handler with exponential backoff.
 * Each retry uses a delay which is `delay * retryCount^2 * jitter`, never below zero.
 * A non-positive [retries] allows an unlimited number of retries.
 */
class ExpBackoff(
    private val jitter: Jitter = DefaultJitter(),
    private val delay: Long,
    private val units: TimeUnit,
    retries: Int
) : Function<Flowable<out Throwable>, Flowable<Long>> {

    /**
     * Integer.MAX_VALUE makes the retry range effectively unbounded for non-positive input.
     */
    private val retries: Int = if (retries > 0) retries else Integer.MAX_VALUE

    override fun apply(observable: Flowable<out Throwable>): Flowable<Long> {

        // Zipping with 1..retries numbers each error; once the range runs out the zip completes,
        // so no further retry is scheduled.
        return observable.zipWith(Flowable.range(1, retries), RetryCountSelector).flatMap { attemptNumber -> Flowable.timer(getNewInterval(attemptNumber), units) }
    }

    private object RetryCountSelector : BiFunction<Throwable, Int, Int> {
        override fun apply(throwable: Throwable, retryCount: Int): Int {
            return retryCount
        }
    }

    private fun getNewInterval(retryCount: Int): Long {
        Timber.d("ExpBackoff - retry number " + retryCount)
        // Example: delay 100, third retry, jitter 1.0 gives 100 * 9 = 900 units.
        return (delay * Math.pow(retryCount.toDouble(), 2.0) * jitter.get()).toLong().coerceAtLeast(0)
    }

}
