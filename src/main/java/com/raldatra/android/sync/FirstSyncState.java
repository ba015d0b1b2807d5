/*
 * Lists first-sync progress states, each paired with an integer code. fromValue scans every
 * constant and returns null for an unknown code.
 */
package com.raldatra.android.sync;

public enum FirstSyncState {
    NONE(0), STARTED(1), FAILED(2), SUCCEED(3);

    int value;

    FirstSyncState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FirstSyncState fromValue(int value) {
        for (FirstSyncState state : FirstSyncState.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
