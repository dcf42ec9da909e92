/*
 * Stands in for the API server's error answers: an HTTP 4xx status with an error code and a
 * human-readable message, sent as {"result":"error","errors":[{code, message}],"meta":{}}.
 */
package com.rensafen.mercari.stub.server;

final class ApiError extends RuntimeException {

    final int status;
    final String code;

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    static ApiError notFound(String what) {
        return new ApiError(404, "RecordNotFoundException", what + " not found.");
    }

    static ApiError invalid(String message) {
        return new ApiError(400, "ValidationException", message);
    }

    static ApiError forbidden(String code, String message) {
        return new ApiError(403, code, message);
    }

    static ApiError conflict(String code, String message) {
        return new ApiError(409, code, message);
    }
}
