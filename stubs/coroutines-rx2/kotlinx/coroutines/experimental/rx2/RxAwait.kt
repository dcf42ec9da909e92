// Stand-in for kotlinx-coroutines-rx2 0.30 (kotlinx.coroutines.experimental.rx2), which no
// registry here serves: suspends until an RxJava 2 Single, Maybe or Completable finishes, and
// disposes of its subscription when the coroutine is cancelled.
package kotlinx.coroutines.experimental.rx2

import io.reactivex.CompletableObserver
import io.reactivex.CompletableSource
import io.reactivex.MaybeObserver
import io.reactivex.MaybeSource
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.experimental.CancellableContinuation
import kotlinx.coroutines.experimental.suspendCancellableCoroutine

/** The value the Single emits; its error is thrown. */
suspend fun <T> SingleSource<T>.await(): T = suspendCancellableCoroutine { cont ->
    subscribe(object : SingleObserver<T> {
        override fun onSubscribe(d: Disposable) = cont.disposeOnCancel(d)
        override fun onSuccess(t: T) = cont.resume(t)
        override fun onError(error: Throwable) = cont.resumeWithException(error)
    })
}

/** The value the Maybe emits, or null when it completes empty; its error is thrown. */
suspend fun <T> MaybeSource<T>.await(): T? = suspendCancellableCoroutine { cont ->
    subscribe(object : MaybeObserver<T> {
        override fun onSubscribe(d: Disposable) = cont.disposeOnCancel(d)
        override fun onSuccess(t: T) = cont.resume(t)
        override fun onComplete() = cont.resume(null)
        override fun onError(error: Throwable) = cont.resumeWithException(error)
    })
}

/** Returns when the Completable completes; its error is thrown. */
suspend fun CompletableSource.await(): Unit = suspendCancellableCoroutine { cont ->
    subscribe(object : CompletableObserver {
        override fun onSubscribe(d: Disposable) = cont.disposeOnCancel(d)
        override fun onComplete() = cont.resume(Unit)
        override fun onError(e: Throwable) = cont.resumeWithException(e)
    })
}

private fun CancellableContinuation<*>.disposeOnCancel(d: Disposable) = invokeOnCancellation { d.dispose() }
