/*
 * Checks on a grouped folder, false for null: it has a trip when either class has one, and is
 * complete when it is also flexible.
 */
package com.raldatra.android.feature.common.util;

import com.raldatra.android.model.GroupedFolder;

public class TripChecker {

    public boolean hasTrip(GroupedFolder folder) {
        return folder != null && (folder.economyTrip != null || folder.firstClassTrip != null);
    }

    public boolean isComplete(GroupedFolder item) {
        return hasTrip(item) && item.isFlexible();
    }
}
