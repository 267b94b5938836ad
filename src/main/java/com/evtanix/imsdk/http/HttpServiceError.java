package com.evtanix.imsdk.http;

/**
 * A reply whose HTTP status is not 200.
 */
public class HttpServiceError extends Exception {

    private final int code;

    public HttpServiceError(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
