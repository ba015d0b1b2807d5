/*
 * Immutable result of resolving a shortcut's state: enabled, or disabled with an optional string
 * resource that explains why. AVAILABLE is a shared instance with no message; disabled creates a
 * new instance on each call.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Context;

import java.util.NoSuchElementException;

public final class ShortcutAvailability {

    public static final ShortcutAvailability AVAILABLE = new ShortcutAvailability(true);

    public static ShortcutAvailability disabled(int disabledMessageRes) {
        return new ShortcutAvailability(false, disabledMessageRes);
    }

    private final boolean enabled;
    private final int disabledMessageRes;

    private ShortcutAvailability(boolean available) {
        this(available, -1);
    }

    private ShortcutAvailability(boolean enabled, int disabledMessageRes) {
        this.enabled = enabled;
        this.disabledMessageRes = disabledMessageRes;
    }

    public String getDisabledMessage(Context context) {
        if (!hasDisabledMessage()) {
            throw new NoSuchElementException("No disabled message present");
        } else {
            return context.getString(disabledMessageRes);
        }
    }

    public boolean hasDisabledMessage() {
        // Only positive resource ids count, so AVAILABLE's -1 and a zero id both report no message
        // and make getDisabledMessage throw.
        return disabledMessageRes > 0;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
