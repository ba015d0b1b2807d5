/*
 * Builds a display name by passing its two parts, first name then last name, to
 * Stations.joinWords.
 */
package com.raldatra.android.http.model;

/**
 * Formats a person's display name the way the models' getFullName do.
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    /**
     * The first and last name joined by a space, leaving out a missing part.
     */
    public static String format(String firstName, String lastName) {
        return Stations.joinWords(firstName, lastName);
    }
}
