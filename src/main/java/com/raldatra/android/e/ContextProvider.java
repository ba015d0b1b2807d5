/*
 * Holds the data-layer path the watch writes an item under for the phone; openReminderPath always
 * returns the same literal.
 */
package com.raldatra.android.e;

/**
 * Data-layer paths the watch writes for the phone.
 */
public final class ContextProvider {

    private ContextProvider() {
    }

    /**
     * The item asking the phone to open a trip (arg:pnrId, arg:folderId); the phone's
     * content.WearableListenerService reads it as its "open-companion" deep link.
     */
    public static String openReminderPath() {
        return "/open-companion";
    }
}
