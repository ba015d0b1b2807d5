/*
 * Holds one mutable enabled switch, false until setEnabled is called.
 */
package com.raldatra.android.companion;

public final class CompanionFlag {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
