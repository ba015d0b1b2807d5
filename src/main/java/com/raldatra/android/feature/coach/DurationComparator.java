/*
 * Compares grouped folders by journey time, measured on the economy trip or, without one, the
 * first-class trip. minDuration finds the shortest duration among folders the TripChecker says
 * have a trip, and countFastest and isFastest compare against it. findFastest instead does its own
 * pairwise scan through isFaster.
 */
package com.raldatra.android.feature.coach;

import com.raldatra.android.feature.common.util.TripChecker;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.util.CollectionUtils;

import java.util.List;

public class DurationComparator {

    private final TripChecker checker;

    public DurationComparator(TripChecker checker) {
        this.checker = checker;
    }

    /**
     * Returns Long.MAX_VALUE when no folder in the list has a trip.
     */
    private long minDuration(List<GroupedFolder> data) {
        long min = Long.MAX_VALUE;
        for (GroupedFolder item : data) {
            if (!hasTrip(item)) {
                continue;
            }
            long duration = durationOf(tripOf(item));
            if (duration < min) {
                min = duration;
            }
        }
        return min;
    }

    private Folder tripOf(GroupedFolder folder) {
        Folder trip = folder.economyTrip;
        if (trip == null) {
            trip = folder.firstClassTrip;
        }
        return trip;
    }

    private long durationOf(Folder trip) {
        // Duration in milliseconds as arrival minus departure, so a trip from 10:00 to 11:30 gives
        // 5,400,000.
        return trip.arrivalDate.millis - trip.departureDate.millis;
    }

    private boolean hasTrip(GroupedFolder folder) {
        return checker.hasTrip(folder);
    }

    private boolean isFaster(GroupedFolder item, GroupedFolder selected) {
        // A folder with a trip beats one without, and between two with trips only a strictly
        // shorter one wins, so the earliest of several equally fast folders is kept.
        return hasTrip(item) && (!hasTrip(selected) || durationOf(tripOf(item)) < durationOf(tripOf(selected)));
    }

    public long getDuration(GroupedFolder folder) {
        return durationOf(tripOf(folder));
    }

    public int countFastest(List<GroupedFolder> data) {
        if (CollectionUtils.isEmpty(data)) {
            return 0;
        }
        long min = minDuration(data);
        int count = 0;
        for (GroupedFolder item : data) {
            // Compares with <= so every folder tied for shortest is counted: two 90-minute trips
            // and one 120-minute trip give 2.
            if (hasTrip(item) && getDuration(item) <= min) {
                count++;
            }
        }

        return count;
    }

    public GroupedFolder findFastest(List<GroupedFolder> data) {
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        // Starts from the first folder even when it has no trip, and a later folder with a trip
        // replaces it when it has no trip or is slower.
        GroupedFolder selected = data.get(0);
        for (GroupedFolder item : data) {
            if (isFaster(item, selected)) {
                selected = item;
            }
        }
        return selected;
    }

    public boolean isFastest(GroupedFolder folder, List<GroupedFolder> data) {
        // The folder need not be in the list; it only has to be no slower than the list's fastest
        // trip.
        return hasTrip(folder) && !CollectionUtils.isEmpty(data) && durationOf(tripOf(folder)) <= minDuration(data);
    }
}
