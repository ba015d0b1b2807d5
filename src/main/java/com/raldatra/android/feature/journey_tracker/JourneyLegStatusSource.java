/*
 * Contract for loading the live trip status of one journey leg as an Rx Single, implemented by
 * JourneyLegStatusRepository.
 */
package com.raldatra.android.feature.journey_tracker;

import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;

import rx.Single;

public interface JourneyLegStatusSource {

    Single<TripServiceDomain> fetchStatus(JourneyLegDomain journeyLeg);

}
