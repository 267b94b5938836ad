/*
 * Checked base exception for this package, carrying only a message.
 */
package com.evtanix.exception;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
