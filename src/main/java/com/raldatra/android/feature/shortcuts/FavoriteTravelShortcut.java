/*
 * Shortcut item for a suggested journey between two stations, reported as type 2. Its state
 * depends only on the currentUserEnabled flag; unlike NextTripShortcut, it ignores the list of
 * loaded items.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Intent;
import android.content.pm.ShortcutInfo;

import com.raldatra.android.R;

import java.util.List;

public final class FavoriteTravelShortcut extends ShortcutItem {

    public FavoriteTravelShortcut(String id, CharSequence longLabel, CharSequence shortLabel, Intent intent, int iconResource) {
        super(id, longLabel, shortLabel, intent, iconResource);
    }

    public FavoriteTravelShortcut(ShortcutInfo shortcutInfo) {
        super(shortcutInfo);
    }

    @Override
    public ShortcutAvailability resolveState(boolean currentUserEnabled, List<ShortcutItem> items) {
        if (!currentUserEnabled) {
            return ShortcutAvailability.disabled(R.string.ui_shortcut_favoriteTravel_disabledMessage);
        }

        return ShortcutAvailability.AVAILABLE;
    }

    @Override
    public int getType() {
        // Type 2 distinguishes this item from NextTripShortcut, which reports 1.
        return 2;
    }
}
