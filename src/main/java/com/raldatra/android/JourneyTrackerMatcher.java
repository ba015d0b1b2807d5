package com.raldatra.android;

import com.raldatra.android.analytics.leanplum.LeanplumVariables;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Matches carriers lists using the Journey Tracker configuration variable.
 */
class JourneyTrackerMatcher {


    /**
     * Returns true if the feature is enabled and the provided suggestion carriers list contain any
     * of the enabled carriers.
     */
    static boolean matchesJourneyTrackerCarriers(SuggestionLoader.Suggestion suggestion) {
        // Returns false when the feature is off or there is no suggestion. Both lists are split on
        // commas followed by any spaces, so "A, B" gives A and B.
        if (LeanplumVariables.fromOnlyEnabled && suggestion != null) {
            String carriersFromLeanplum = LeanplumVariables.journeyTrackerCarriersCommaSeparated;
            List<String> leanplumCarriers = Arrays.asList(carriersFromLeanplum.split(",[ ]*"));

            // A null carriers value becomes an empty string; this yields a one-element list that
            // holds an empty string.
            String realtimeCarriers = suggestion.realtimeCarriers != null ? suggestion.realtimeCarriers : "";
            List<String> realtimeCarriersList = Arrays.asList(realtimeCarriers.split(",[ ]*"));

            return !Collections.disjoint(leanplumCarriers, realtimeCarriersList);
        }
        return false;
    }
}
