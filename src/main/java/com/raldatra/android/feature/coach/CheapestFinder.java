/*
 * Finds the lowest fare among the folders the TripChecker accepts as complete and gathers every
 * folder offered at it. A single pass keeps the running minimum, the folder that set it and the
 * ties seen after it.
 */
package com.raldatra.android.feature.coach;

import com.raldatra.android.feature.common.util.TripChecker;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.model.GroupedFolder;

import java.util.ArrayList;
import java.util.List;

public class CheapestFinder {

    private final TripChecker checker;

    public CheapestFinder(TripChecker checker) {
        this.checker = checker;
    }

    /**
     * Returns the lowest price among the complete folders (0 if there is none) together with
     * the folders offered at that price.
     */
    public androidx.core.util.Pair<Integer, List<GroupedFolder>> findCheapest(List<GroupedFolder> data) {
        int min = Integer.MAX_VALUE;
        GroupedFolder selected = null;
        final List<GroupedFolder> cheapest = new ArrayList<>();
        for (GroupedFolder item : data) {
            if (!checker.isComplete(item)) {
                continue;
            }
            // Each folder is priced by the cheaper of its economy and first-class minimums, in
            // cents.
            int price = Math.min(item.getMinPriceCents(PnrTravelClass.ECONOMY_CLASS), item.getMinPriceCents(PnrTravelClass.FIRST_CLASS));
            if (price < min) {
                min = price;
                selected = item;
                cheapest.clear();
            } else if (price == min) {
                // Ties are added as they appear and the folder that set the minimum is appended
                // after the loop, so prices 500, 300, 300 give the third folder then the second,
                // at 300.
                cheapest.add(item);
            }
        }
        if (selected != null) {
            cheapest.add(selected);
        }

        int price = selected == null ? 0 : min;

        return androidx.core.util.Pair.create(price, cheapest);
    }
}
