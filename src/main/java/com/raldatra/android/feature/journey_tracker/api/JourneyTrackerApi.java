/*
 * Contract for loading one train service's stops as a TripServiceDomain, delivered as a single Rx
 * value.
 */
package com.raldatra.android.feature.journey_tracker.api;

import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;

import rx.Single;

public interface JourneyTrackerApi {

    Single<TripServiceDomain> loadJourney(JourneyRequest request);
}
