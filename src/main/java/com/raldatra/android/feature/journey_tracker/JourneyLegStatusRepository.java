/*
 * Fetches the live status of a journey leg. The leg is first checked against
 * JourneyTrackerEligibility, and only eligible legs are turned into a JourneyRequest and sent to
 * JourneyTrackerApi. The caller receives a single TripServiceDomain, and TripServiceDomain.EMPTY
 * stands for no data.
 */
package com.raldatra.android.feature.journey_tracker;

import com.raldatra.android.feature.journey_tracker.api.JourneyRequest;
import com.raldatra.android.feature.journey_tracker.api.JourneyTrackerApi;
import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.concurrent.Callable;

import rx.Single;
import rx.functions.Func1;

public class JourneyLegStatusRepository implements JourneyLegStatusSource {

    private final JourneyTrackerEligibility journeyApi;

    private final JourneyTrackerApi journeyApiClient;

    public JourneyLegStatusRepository(JourneyTrackerEligibility journeyApi, JourneyTrackerApi journeyApiClient) {
        this.journeyApi = journeyApi;
        this.journeyApiClient = journeyApiClient;
    }

    /**
     * Builds the request from the train number, carrier.name() and the scheduled time of the leg's
     * origin. The carrier goes by name() here, not by the serialized name that the whitelist
     * matches.
     */
    private JourneyRequest toJourneyRequest(JourneyLegDomain journeyLeg) {
        String carrierName = journeyLeg.carrier.name();
        String trainNumber = journeyLeg.trainNumber;
        ZonedInstant scheduledDepartureTime = journeyLeg.origin.scheduledTime;
        return new JourneyRequest(trainNumber, carrierName, scheduledDepartureTime);
    }

    /**
     * Requires a TRAIN leg, a whitelisted carrier and an origin departure scheduled for today; the
     * leg's origin must be non-null.
     */
    private boolean isEligible(JourneyLegDomain journeyLeg) {
        return journeyApi.isTrainEligible(journeyLeg.transportationMean, journeyLeg.carrier, journeyLeg.origin.scheduledTime);
    }

    @Override
    public Single<TripServiceDomain> fetchStatus(final JourneyLegDomain journeyLeg) {
        // Ineligible legs and failed requests both yield an empty result
        return Single.defer(new Callable<Single<TripServiceDomain>>() {

            @Override
            public Single<TripServiceDomain> call() {
                if (!isEligible(journeyLeg)) {
                    return Single.just(TripServiceDomain.EMPTY);
                }

                return journeyApiClient.loadJourney(toJourneyRequest(journeyLeg))
                        .onErrorResumeNext(new Func1<Throwable, Single<TripServiceDomain>>() {
                            @Override
                            public Single<TripServiceDomain> call(Throwable throwable) {
                                return Single.just(TripServiceDomain.EMPTY);
                            }
                        });
            }
        });
    }
}
