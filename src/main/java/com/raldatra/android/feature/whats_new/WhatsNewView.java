/*
 * Lets the presenter end the screen without depending on Android classes.
 */
package com.raldatra.android.feature.whats_new;

public interface WhatsNewView {
    void close();
}
