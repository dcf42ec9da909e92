package com.rensafen.mercari.instantselling.util

import java.util.concurrent.Executor

/**
 * Runs at most one request of each type at a time on an executor and reports, after every change,
 * which types are running and which last failed.
 */
class PagingRequestHelper(private val executor: Executor) {

    enum class RequestType { INITIAL, BEFORE, AFTER }

    class StatusReport(private val running: Set<RequestType>, private val errors: Map<RequestType, Throwable>) {
        fun hasRunning() = running.isNotEmpty()
        fun hasError() = errors.isNotEmpty()
        fun firstError(): Throwable? = errors.values.firstOrNull()
    }

    interface Request {
        fun run(callback: Callback)

        interface Callback {
            fun recordSuccess()
            fun recordFailure(throwable: Throwable)
        }
    }

    private val lock = Any()
    private val running = mutableSetOf<RequestType>()
    private val errors = mutableMapOf<RequestType, Throwable>()
    private val failed = mutableMapOf<RequestType, (Request.Callback) -> Unit>()
    private val listeners = mutableListOf<(StatusReport) -> Unit>()

    fun addListener(listener: (StatusReport) -> Unit) {
        synchronized(lock) { listeners += listener }
    }

    /** Starts [request] unless one of the same type is running; returns whether it started. */
    fun runIfNotRunning(type: RequestType, request: (Request.Callback) -> Unit): Boolean {
        synchronized(lock) {
            if (!running.add(type)) return false
        }
        report()
        executor.execute {
            request(object : Request.Callback {
                override fun recordSuccess() = finish(type, null, request)
                override fun recordFailure(throwable: Throwable) = finish(type, throwable, request)
            })
        }
        return true
    }

    /** Runs again each request whose last run failed; returns whether any was started. */
    fun retryAllFailed(): Boolean {
        val toRetry = synchronized(lock) { failed.toMap().also { failed.clear() } }
        return toRetry.map { (type, request) -> runIfNotRunning(type, request) }.any { it }
    }

    private fun finish(type: RequestType, error: Throwable?, request: (Request.Callback) -> Unit) {
        synchronized(lock) {
            running.remove(type)
            if (error == null) errors.remove(type) else errors[type] = error
            if (error == null) failed.remove(type) else failed[type] = request
        }
        report()
    }

    private fun report() {
        val (status, targets) = synchronized(lock) {
            StatusReport(running.toSet(), errors.toMap()) to listeners.toList()
        }
        targets.forEach { it(status) }
    }
}
