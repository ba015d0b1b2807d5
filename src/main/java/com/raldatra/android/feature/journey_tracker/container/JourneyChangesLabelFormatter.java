/*
 * Builds the label for how many changes a journey has from its leg count, where the number of
 * changes is one fewer than the number of legs.
 */
package com.raldatra.android.feature.journey_tracker.container;

import com.raldatra.android.R;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.Collections;

public class JourneyChangesLabelFormatter {

    private final StringResolver stringResources;

    public JourneyChangesLabelFormatter(StringResolver stringResources) {
        this.stringResources = stringResources;
    }

    public String getChangesText(int legsSize) {
        // One leg gives the no-changes text. Three legs give the plural string with count 2. A
        // count of zero or below gives an empty string.
        if (legsSize == 1) {
            return stringResources.getString(R.string.ui_journeyTracker_noChanges);
        } else if (legsSize > 1) {
            return stringResources.formatQuantityString(R.plurals.ui_journeyTracker_changes, legsSize - 1, Collections.singletonMap("count", legsSize - 1));
        } else {
            return "";
        }
    }
}
