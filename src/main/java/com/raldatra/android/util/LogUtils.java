/*
 * Forwards to Logger under other names. makeLogTag cuts a tag to the length limit, while logDebug
 * and logError pass the tag on uncut, so callers shorten long tags first.
 */
package com.raldatra.android.util;

/**
 * Same helper as {@link Logger} under the name some callers use.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static String makeLogTag(String tag) {
        return Logger.truncateTag(tag);
    }

    public static void logDebug(String tag, String message) {
        Logger.logDebug(tag, message);
    }

    public static void logError(String tag, String message, Throwable t) {
        Logger.logErrorWithThrowable(tag, message, t);
    }
}
