/*
 * Describes the progress of a network load as running, succeeded or failed, and keeps the error
 * for failures. Running and success are shared constants, while each failure builds a new instance
 * around its error.
 */
package com.rensafen.mercari.feature.savedsheet.repository;

public class NetworkState {
    enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    public static final NetworkState RUNNING =
            new NetworkState(Status.RUNNING);

    public static final NetworkState SUCCESS =
            new NetworkState(Status.SUCCESS);

    public static NetworkState failed(Throwable error) {
        return new NetworkState(Status.FAILED, error);
    }

    private NetworkState(Status status) {
        this(status, null);
    }

    public Status status;
    public Throwable error;

    public NetworkState(Status status, Throwable error) {
        this.status = status;
        this.error = error;
    }
}
