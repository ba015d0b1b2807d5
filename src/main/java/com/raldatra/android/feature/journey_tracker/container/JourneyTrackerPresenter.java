/*
 * Presenter contract for the journey tracker container. It receives a journey, shows content,
 * saves and restores state through a ValueBundle, and can be cleared.
 */
package com.raldatra.android.feature.journey_tracker.container;

import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.util.bundle.ValueBundle;

public interface JourneyTrackerPresenter {

    void showContent();

    void enableDestinationFix();

    void saveState(ValueBundle valueBundle);

    void clear();

    void restoreState(ValueBundle savedState);

    void setJourney(JourneyTrackerDomain domain);
}
