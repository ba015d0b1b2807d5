/*
 * Receives the two ways a user can leave the what's-new screen.
 */
package com.raldatra.android.feature.whats_new;

public interface WhatsNewListener {
    void onDontShowAgainClicked();

    void onOkClicked();
}
