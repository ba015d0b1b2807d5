/*
 * Shortcut item that opens the user's next trip. Every instance shares the fixed id
 * shortcut:nextTrip, which nextTripFilter matches. The filter is used both by resolveState and by
 * ShortcutScheduler, which sets an alarm at getDepartureTime of the matching item.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Intent;
import android.content.pm.ShortcutInfo;

import com.raldatra.android.R;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.List;

public final class NextTripShortcut extends ShortcutItem {

    final private long departureTime;

    final static Predicate<ShortcutItem> nextTripFilter = new Predicate<ShortcutItem>() {
        @Override
        public boolean test(ShortcutItem value) {
            return "shortcut:nextTrip".equals(value.getId());
        }
    };

    public NextTripShortcut(CharSequence longLabel, CharSequence shortLabel, Intent intent, int iconResource, long departureTime) {
        super("shortcut:nextTrip", longLabel, shortLabel, intent, iconResource);
        this.departureTime = departureTime;
    }

    public NextTripShortcut(ShortcutInfo shortcutInfo) {
        super(shortcutInfo);
        // A shortcut rebuilt from ShortcutInfo has no known time and stores -1.
        this.departureTime = -1L;
    }

    @Override
    public ShortcutAvailability resolveState(boolean currentUserEnabled, List<ShortcutItem> items) {
        if (!currentUserEnabled) {
            return ShortcutAvailability.disabled(R.string.ui_shortcut_nextTrip_disabledMessage_noUser);
        }

        // Availability depends on whether the loaded items include any item with the next-trip id,
        // not on this instance itself.
        if (Stream.of(items).noneMatch(nextTripFilter)) {
            return ShortcutAvailability.disabled(R.string.ui_shortcut_nextTrip_disabledMessage_noTrip);
        }

        return ShortcutAvailability.AVAILABLE;
    }

    @Override
    public int getType() {
        return 1;
    }

    public long getDepartureTime() {
        return departureTime;
    }
}
