/*
 * Declares one yes-or-no query, isEnabled, for implementations to answer.
 */
package com.raldatra.android.util;

public interface Availability {

    boolean isEnabled();

}
