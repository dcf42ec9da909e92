package com.rensafen.mercari.instantselling

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.Transformations
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.util.PagingRequestHelper
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/** Observes with [observer] only once: a second call first drops the earlier registration. */
fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<T>) {
    removeObserver(observer)
    observe(owner, observer)
}

fun <X, Y> map(source: LiveData<X>, transform: (X) -> Y): LiveData<Y> = Transformations.map(source, transform)

/** Shows the view when [show] holds, else hides it (GONE). */
fun View.showIf(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/** True when showing or hiding the view as [show] says would change whether it is shown. */
fun View.isVisibilityChanged(show: Boolean) = (visibility == View.VISIBLE) != show

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** Runs [block], retrying up to [maxRetries] more times after an IOException, waiting longer each time. */
suspend fun <T> retryIO(maxRetries: Int = 3, initialDelayMillis: Long = 100, block: suspend () -> T): T {
    var wait = initialDelayMillis
    repeat(maxRetries) {
        try {
            return block()
        } catch (e: IOException) {
            delay(wait)
            wait *= 2
        }
    }
    return block()
}

/** Suspends until the call's response arrives; a non-2xx response throws HttpException. */
suspend fun <T> Call<T>.await(): T = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) continuation.resume(body)
            else continuation.resumeWithException(HttpException(response))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resumeWithException(t)
        }
    })
}

/** The helper's state as a NetworkState: loading while any request runs, else the last failure or success. */
fun createStatusLiveData(helper: PagingRequestHelper): LiveData<NetworkState> {
    val liveData = MutableLiveData<NetworkState>()
    helper.addListener { report ->
        liveData.postValue(when {
            report.hasRunning() -> NetworkState.LOADING
            report.hasError() -> NetworkState.toFailure(throwable = report.firstError())
            else -> NetworkState.LOADED
        })
    }
    return liveData
}
