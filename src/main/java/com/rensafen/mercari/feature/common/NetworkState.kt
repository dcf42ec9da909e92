package com.rensafen.mercari.feature.common

/**
 * State of a network load. The idle, loading and loaded states are shared instances, so callers
 * compare them by reference; a failure carries a message and the error behind it.
 */
class NetworkState private constructor(
        val status: Status,
        val message: String? = null,
        val throwable: Throwable? = null) {

    enum class Status { NONE, RUNNING, SUCCESS, FAILED }

    object NetworkStates {
        val loading get() = LOADING
        @JvmStatic fun none() = NONE
        @JvmStatic fun idle() = NONE
        @JvmStatic fun loaded() = LOADED
        @JvmStatic fun loading() = LOADING
        @JvmStatic fun success() = LOADED
        @JvmStatic fun error(message: String?, throwable: Throwable?) = NetworkState(Status.FAILED, message, throwable)
    }

    companion object {
        @JvmField val NONE = NetworkState(Status.NONE)
        @JvmField val LOADING = NetworkState(Status.RUNNING)
        @JvmField val LOADED = NetworkState(Status.SUCCESS)
        @JvmStatic fun initial() = NONE
        @JvmStatic fun loaded() = LOADED
        @JvmStatic fun toSuccess() = LOADED
        @JvmStatic fun toFailure(message: String? = null, throwable: Throwable?) =
                NetworkState(Status.FAILED, message ?: throwable?.message, throwable)
    }
}
