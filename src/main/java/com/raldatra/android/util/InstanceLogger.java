/*
 * Instance methods that forward unchanged to Logger's static methods. A class can then take a
 * logger object, and a subclass can override these methods.
 */
package com.raldatra.android.util;

/**
 * {@link Logger} as an object, for classes that take their logger as a constructor argument.
 */
public class InstanceLogger {

    public void logDebug(String tag, String message) {
        Logger.logDebug(tag, message);
    }

    public void logError(String tag, String message) {
        Logger.logError(tag, message);
    }

    public void logErrorWithThrowable(String tag, String message, Throwable t) {
        Logger.logErrorWithThrowable(tag, message, t);
    }
}
