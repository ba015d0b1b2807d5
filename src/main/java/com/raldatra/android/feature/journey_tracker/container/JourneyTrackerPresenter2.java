/*
 * Drives the journey tracker screen. setJourney stores a journey, shows its summary message and
 * asks the mapper for the segment models, then binds a presenter from the view to each model. It
 * then fetches a live status for every leg, one leg at a time and in leg order, and feeds each
 * result back into the shared segment model list. Finally it rebinds all presenters and stops the
 * refresh indicator. Work runs on the io scheduler and results are observed on the main thread;
 * pull to refresh reruns only the status load, and saveState/restoreState carry the journey and
 * models across recreation.
 */
package com.raldatra.android.feature.journey_tracker.container;

import android.text.TextUtils;

import com.raldatra.android.feature.journey_tracker.JourneyLegStatusSource;
import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopInfoDomain;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.SegmentPresenter;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.bundle.ValueBundle;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.scheduler.SchedulerProvider;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;

public class JourneyTrackerPresenter2 implements JourneyTrackerPresenter {
    private static final String logTag = Logger.truncateTag("JourneyTrackerPresenter");

    private final SchedulerProvider schedulerProvider;
    private final JourneyContainerView view;
    private final JourneySegmentsManager mapper;
    /**
     * Kept index-aligned with segmentModels: updateSegmentPresenters binds model i to presenter i,
     * so this list must hold at least as many entries as there are models.
     */
    final List<SegmentPresenter> segmentPresenters = new ArrayList<>();
    JourneyTrackerDomain journeyTracker;
    /**
     * The running leg-status load. loadJourneySegments starts a new one only when this is null or
     * unsubscribed, and setJourney cancels it.
     */
    rx.Subscription subscription;
    private final JourneyLegStatusSource legLoader;
    /**
     * Shared by the mapping and status steps. Each leg result is passed to mapper.updateSegment
     * together with this list, which is then emitted and rebound to the presenters.
     */
    List<JourneySegmentModel> segmentModels;
    /**
     * False until enableDestinationFix is called. When set, legs that start and end at the same
     * station get a new destination, and the flag is forwarded to mapper.updateSegment.
     */
    boolean destinationFixEnabled;

    public JourneyTrackerPresenter2(JourneyContainerView view,
                                    SchedulerProvider schedulerProvider,
                                    JourneySegmentsManager mapper,
                                    JourneyLegStatusSource legLoader) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.mapper = mapper;
        this.legLoader = legLoader;
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Each call asks the view for a new segment presenter and binds it to the model at once, so
     * the presenter shows the mapped data before any live status arrives.
     */
    private SegmentPresenter createSegmentPresenter(JourneySegmentModel segmentModel) {
        SegmentPresenter segmentPresenter = view.getSegmentsView();
        segmentPresenter.bind(segmentModel);
        return segmentPresenter;
    }

    /**
     * Appends without clearing. setJourney empties the list first, so calling this twice for one
     * model list would leave extra presenters out of step with the models.
     */
    private void createSegmentPresenters() {
        for (int i = 0; i < segmentModels.size(); i++) {
            JourneySegmentModel segmentModel = segmentModels.get(i);
            SegmentPresenter segmentPresenter = createSegmentPresenter(segmentModel);
            segmentPresenters.add(segmentPresenter);
        }
    }

    private Completable loadLegs() {
        // concatMap subscribes to the next leg's fetch only after the previous one completes, so
        // legs update in order 0, 1, 2 and never overlap. toCompletable drops the emitted lists
        // because the results already live in segmentModels.
        return rx.Observable.range(0, journeyTracker.legs.size()).concatMap(createLegLoader()).toCompletable();
    }

    private rx.functions.Func1<Integer, rx.Observable<List<JourneySegmentModel>>> createLegLoader() {
        return new rx.functions.Func1<Integer, rx.Observable<List<JourneySegmentModel>>>() {
            @Override
            public rx.Observable<List<JourneySegmentModel>> call(final Integer legId) {
                // isLastLeg is true only for the final index of a multi-leg journey. With 3 legs,
                // index 2 gives true; with 1 leg, index 0 gives false because size > 1 fails.
                return legLoader
                        .fetchStatus(journeyTracker.legs.get(legId))
                        .toObservable()
                        .map(createLegMapper(legId, journeyTracker.legs.size() > 1 && legId == journeyTracker.legs.size() - 1));
            }
        };
    }

    private void loadJourneySegments() {
        // A refresh while a load is still active is ignored rather than starting a second,
        // overlapping load.
        if (subscription == null || subscription.isUnsubscribed()) {
            // On the shown view this only turns the refresh spinner on; notifyDataChanged turns it
            // off.
            view.hideSegments();
            subscription = loadLegs()
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.mainThread())
                    .subscribe(
                            new rx.functions.Action0() {
                                @Override
                                public void call() {
                                    updateSegmentPresenters();
                                    view.notifyDataChanged();
                                }
                            },
                            new rx.functions.Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A failed leg fetch ends the whole concatMap chain, so later
                                    // legs are not fetched. The presenters are still rebound with
                                    // the legs updated so far, and the spinner is stopped.
                                    updateSegmentPresenters();
                                    view.notifyDataChanged();
                                }
                            }
                    );
        }
    }
    /**
     * The mapping subscription is not kept in a field. It releases itself through unsubscribe
     * after its single result or error.
     */
    private void mapJourneyToSegments() {
        mapper
                .createSegments(journeyTracker)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(new rx.SingleSubscriber<List<JourneySegmentModel>>() {
                    @Override
                    public void onSuccess(List<JourneySegmentModel> segmentModels) {
                        JourneyTrackerPresenter2.this.segmentModels = segmentModels;
                        // Presenters are created only for a non-null, non-empty model list, but
                        // the status load starts after every successful mapping.
                        if (segmentModels != null && !segmentModels.isEmpty()) {
                            createSegmentPresenters();
                        }
                        loadJourneySegments();
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a mapping error nothing is bound and no status load starts; the error
                        // is only logged.
                        Logger.logErrorWithThrowable(logTag, "error mapping the Journey info Model", e);
                        unsubscribe();
                    }
                });
    }

    /**
     * Builds the per-leg step that applies one status result. It may rewrite the leg's
     * destination, then updates the segment models for that leg index. After the last leg of a
     * multi-leg journey, it also lets the mapper refresh collapsed legs across the whole list.
     */
    private rx.functions.Func1<TripServiceDomain, List<JourneySegmentModel>> createLegMapper(final Integer legId, final boolean isLastLeg) {
        return new rx.functions.Func1<TripServiceDomain, List<JourneySegmentModel>>() {
            @Override
            public List<JourneySegmentModel> call(TripServiceDomain serviceDTO) {
                JourneyLegDomain leg = journeyTracker.legs.get(legId);
                fixSameStationDestination(serviceDTO, leg);
                mapper.updateSegment(serviceDTO, journeyTracker.legs.get(legId), segmentModels, legId, destinationFixEnabled);
                if (isLastLeg) {
                    mapper.refreshCollapsedLegs(segmentModels);
                }
                return segmentModels;
            }
        };
    }

    private void reload() {
        loadJourneySegments();
    }
    // When a leg starts and ends at the same station, its destination is taken from the last stop of the service.
    private void fixSameStationDestination(TripServiceDomain tripServiceDTO, JourneyLegDomain leg) {
        // TextUtils.equals treats two null codes as equal, so a leg with no station code at either
        // end also takes this path.
        if (destinationFixEnabled && TextUtils.equals(leg.origin.stationCode, leg.destination.stationCode)) {
            int stopsCount = tripServiceDTO.stops.size();
            // The service's final stop becomes the destination. For example, a leg from AAA to AAA
            // on a service stopping at AAA, BBB and CCC ends at CCC. The stop list must not be
            // empty.
            StopEvent stop = tripServiceDTO.stops.get(stopsCount - 1);
            // Takes the departure time of that stop, or null when it has none; the stop's arrival
            // time is not used.
            ZonedInstant zonedInstant = stop.departure != null ? stop.departure.time : null;
            // Replaces the field on the leg object held by journeyTracker, so the change stays for
            // later loads and is written by saveState.
            leg.destination = new StopInfoDomain(stop.stationCode, stop.stationName, zonedInstant);
        }
    }
    /**
     * Rebinds the existing presenters rather than asking the view for new ones.
     */
    private void updateSegmentPresenters() {
        for (int i = 0; i < segmentModels.size(); i++) {
            JourneySegmentModel segmentModel = segmentModels.get(i);
            SegmentPresenter segmentPresenter = segmentPresenters.get(i);
            segmentPresenter.bind(segmentModel);
        }
    }
    @Override
    public void showContent() {
        // Registers with the view, whose onRefresh calls presenter.clear, so pull to refresh needs
        // this call first.
        view.setPresenter(this);
    }

    @Override
    public void enableDestinationFix() {
        // Turns on the destination fix and the flag passed to updateSegment for later loads.
        destinationFixEnabled = true;
    }

    @Override
    public void saveState(ValueBundle out) {
        // Null values are skipped, so restoreState later sees the key as missing rather than null.
        if (journeyTracker != null) {
            out.put("bundle:journeyTrackerDomain", journeyTracker);
        }
        if (segmentModels != null) {
            out.put("bundle:journeyTrackerModel", segmentModels);
        }
    }

    @Override
    public void clear() {
        // Reruns only the leg-status load over the existing segment models; the journey is not
        // remapped.
        reload();
    }

    @Override
    public void restoreState(ValueBundle in) {
        if (in.contains("bundle:journeyTrackerDomain")) {
            journeyTracker = (JourneyTrackerDomain) in.get("bundle:journeyTrackerDomain");
        }
        if (in.contains("bundle:journeyTrackerModel")) {
            segmentModels = (List<JourneySegmentModel>) in.get("bundle:journeyTrackerModel");
        }
        // Presenters are recreated only when both the journey and the models were restored. No
        // status load is started here.
        if (journeyTracker != null && segmentModels != null) {
            view.setMessage(mapper.getDurationAndChanges(journeyTracker));
            createSegmentPresenters();
        }
    }

    @Override
    public void setJourney(JourneyTrackerDomain journey) {
        // Any running load for the previous journey is stopped and its presenters dropped before
        // new ones are created from the remapped journey.
        this.journeyTracker = journey;
        // On the shown view this removes all existing segment views from the container.
        view.showSegments();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        segmentPresenters.clear();
        view.setMessage(mapper.getDurationAndChanges(journeyTracker));
        mapJourneyToSegments();
    }
}
