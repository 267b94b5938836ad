/*
 * Checked subtype of this package's own Exception, carrying only a message.
 */
package com.evtanix.exception;

public class QueueFullException extends Exception {
    public QueueFullException(String message) {
        super(message);
    }
}
