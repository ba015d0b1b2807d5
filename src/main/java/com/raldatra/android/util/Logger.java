/*
 * Shortens log tags and writes debug, info, warning and error lines to android.util.Log. The many
 * differently named methods share two paths: truncateTag for tags, and the Log calls for messages.
 * The log methods pass the tag on as given, so a tag longer than the limit must first go through
 * truncateTag, makeTag, makeLogTag or tag.
 */
package com.raldatra.android.util;

import android.util.Log;

/**
 * The app's log helper: tags are cut to the 23 characters android.util.Log accepts.
 */
public final class Logger {

    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    /**
     * Keeps the first 23 characters of a longer tag, so a 30-character tag loses its last 7. A tag
     * of 23 characters or fewer, or null, is returned unchanged.
     */
    public static String truncateTag(String tag) {
        if (tag != null && tag.length() > MAX_TAG_LENGTH) {
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }

    public static String makeTag(String tag) {
        return truncateTag(tag);
    }

    public static String makeLogTag(String tag) {
        return truncateTag(tag);
    }

    public static String tag(String tag) {
        return truncateTag(tag);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void log(String tag, String message) {
        logDebug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable t) {
        Log.i(tag, message, t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * Same call as the three-argument logError; error and e also end here.
     */
    public static void logErrorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        logErrorWithThrowable(tag, message, t);
    }

    public static void e(String tag, String message, Throwable t) {
        logErrorWithThrowable(tag, message, t);
    }
}
