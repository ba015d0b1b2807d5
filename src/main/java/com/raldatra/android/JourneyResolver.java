/*
 * Chooses how a search result should be presented. If the tracker finds the carriers eligible from
 * the given start instant, the style's primary item is used with kind ITEM; otherwise its
 * secondary item is used with kind TITLE.
 */
package com.raldatra.android;

import com.raldatra.android.feature.journey_tracker.JourneyTrackerEligibility;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.Collection;

final class JourneyResolver {

    private final JourneyTrackerEligibility tracker;

    JourneyResolver(JourneyTrackerEligibility tracker) {
        this.tracker = tracker;
    }

    Resolution resolve(SearchResultsStyle style, Collection<Carrier> carriers, ZonedInstant start) {
        // The eligibility check alone decides between the primary and the secondary item.
        boolean isEligible = tracker.isEligibleForCarriers(carriers, start);
        return isEligible ?
            new Resolution(Resolution.ITEM, style.primaryItem) :
            new Resolution(Resolution.TITLE, style.secondaryItem);

    }

    /**
     * Returns the constant 2 on every call.
     */
    int getVersion() {
        return 2;
    }

    static final class Resolution {

        /**
         * Possible values of kind: 0 pairs with primaryItem and 1 with secondaryItem.
         */
        static final int ITEM = 0;
        static final int TITLE = 1;

        final int kind;
        final SearchResultsStyle.ItemConfig update;

        Resolution(int kind, SearchResultsStyle.ItemConfig update) {
            this.kind = kind;
            this.update = update;
        }
    }
}
