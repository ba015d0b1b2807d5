/*
 * Unchecked exception with a message and, optionally, the underlying cause kept for reporting.
 */
package com.raldatra.android.lang;

/**
 * A failure the app reports (to the crash log) and goes on after.
 */
public class NonFatalException extends RuntimeException {

    public NonFatalException(String message) {
        super(message);
    }

    public NonFatalException(String message, Throwable cause) {
        super(message, cause);
    }
}
