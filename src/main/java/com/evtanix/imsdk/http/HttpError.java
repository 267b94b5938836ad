/*
 * Wraps the exception that ended a POST, for OnHttpListener.error.
 */
package com.evtanix.imsdk.http;

public class HttpError {

    private final Exception exception;

    public HttpError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
