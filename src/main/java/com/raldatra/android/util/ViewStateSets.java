/*
 * State arrays for building state lists, where a positive attribute requires the state and a
 * negated one requires its absence, so DISABLED matches when state_enabled is not set.
 */
package com.raldatra.android.util;

import android.util.StateSet;

/**
 * A collection of useful state set arrays.
 */
public final class ViewStateSets {
    private ViewStateSets() {}

    /**
     * Matches every state, so it goes last in a state list because the first matching entry wins.
     */
    public static final int[] ANY_STATE = StateSet.WILD_CARD;

    public static final int[] ACTIVATED = new int[] { android.R.attr.state_activated };
    public static final int[] CHECKED = new int[] { android.R.attr.state_checked };
    public static final int[] FOCUSED = new int[] { android.R.attr.state_focused };
    public static final int[] PRESSED = new int[] { android.R.attr.state_pressed };
    public static final int[] SELECTED = new int[] { android.R.attr.state_selected };

    public static final int[] DISABLED = new int[] { -android.R.attr.state_enabled };
    public static final int[] UNCHECKED = new int[] { -android.R.attr.state_checked };

}
