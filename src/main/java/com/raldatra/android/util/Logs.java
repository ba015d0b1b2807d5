/*
 * Makes a log tag from a class's simple name, cut to Logger's 23-character limit.
 */
package com.raldatra.android.util;

/**
 * Builds log tags from classes.
 */
public final class Logs {

    private Logs() {
    }

    public static String tagFor(Class<?> type) {
        return Logger.truncateTag(type.getSimpleName());
    }
}
