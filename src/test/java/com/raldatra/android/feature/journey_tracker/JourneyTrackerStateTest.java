/*
 * Checks the journey tracker's saved state and some of its presentation pieces under Robolectric.
 * Segment models are put into a Bundle through ParcelerBundle, then written to and read back from
 * a real Parcel to imitate recreation. In the presenter test, one JourneyTrackerPresenter2 saves
 * state and a second one, with a new view, restores it. Collaborators are built as
 * java.lang.reflect.Proxy instances or small inner classes. ContainerView records the message and
 * the bound segments, RowsView records the route drawables given to user calling-point rows, and
 * MinutesFormatter renders durations as whole minutes.
 */
package com.raldatra.android.feature.journey_tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.raldatra.android.feature.journey_tracker.container.JourneyContainerView;
import com.raldatra.android.feature.journey_tracker.container.JourneySegmentsManager;
import com.raldatra.android.feature.journey_tracker.container.JourneyTrackerPresenter;
import com.raldatra.android.feature.journey_tracker.container.JourneyTrackerPresenter2;
import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.domain.StopInfoDomain;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.SegmentPresenter;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.SegmentDurationFormatter;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentPresenter;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentView;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointDisplay;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointPresenter;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointView;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.UserSingleCallingPointModel;
import com.raldatra.android.util.bundle.ParcelerBundle;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.scheduler.SchedulerProvider;
import com.raldatra.android.util.string_resource.AndroidStringResolver;
import com.raldatra.android.http.model.TransportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class JourneyTrackerStateTest {

    @Test
    @SuppressWarnings("unchecked")
    public void segmentsSavedInTheStateComeBackWithSharedCallingPoints() {
        // One SingleCallingPointModel goes into both the earlier and the user lists, so the round
        // trip can show that a shared reference survives.
        SingleCallingPointModel shared = new SingleCallingPointModel();
        shared.stationName = "Lyon Part-Dieu";
        shared.trainInfo = SingleCallingPointModel.TrainInfo.TRAIN_ON_STATION;
        ExpandedSegmentModel expanded = new ExpandedSegmentModel();
        expanded.duration = "2h";
        expanded.earlierCallingPoints = new ArrayList<>(Arrays.asList(shared));
        expanded.userCallingPoints = new ArrayList<>(Arrays.asList(shared));
        JourneySegmentModel segment = new JourneySegmentModel();
        segment.legIndex = 1;
        segment.isExpanded = true;
        segment.departureScheduledTime = ZonedInstant.of(1_700_000_000_000L, 3_600_000);
        segment.collapsedLeg = new CollapsedSegmentModel();
        segment.collapsedLeg.originStation = "Paris Gare de Lyon";
        segment.changeAt = new SegmentChangeAtModel();
        segment.changeAt.changeAtLabel = "Change at Lyon";
        segment.expandedLeg = expanded;

        Bundle state = new Bundle();
        // A second model with only default fields checks that such a model also makes the round
        // trip.
        new ParcelerBundle(state).put("bundle:journeyTrackerModel", Arrays.asList(segment, new JourneySegmentModel()));
        // Passing the Bundle through a Parcel forces real serialization; a Bundle kept in memory
        // would still hold the original objects.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The read position must be rewound to 0, otherwise readBundle would start at the end of
        // what was written.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the model classes inside the bundle can be
        // resolved.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // get returns the value without its list type, so this cast is unchecked, which the
        // method's annotation covers.
        List<JourneySegmentModel> models = (List<JourneySegmentModel>) new ParcelerBundle(restored).get("bundle:journeyTrackerModel");
        assertEquals(2, models.size());
        JourneySegmentModel back = models.get(0);
        assertEquals(1, back.legIndex);
        assertTrue(back.isExpanded);
        // The restored time is compared with equals against the original field.
        assertEquals(segment.departureScheduledTime, back.departureScheduledTime);
        assertEquals("Paris Gare de Lyon", back.collapsedLeg.originStation);
        assertEquals("Change at Lyon", back.changeAt.changeAtLabel);
        assertEquals("Lyon Part-Dieu", back.expandedLeg.userCallingPoints.get(0).stationName);
        assertEquals(SingleCallingPointModel.TrainInfo.TRAIN_ON_STATION, back.expandedLeg.userCallingPoints.get(0).trainInfo);
        // One calling point listed twice is written once and read back as one instance.
        assertSame(back.expandedLeg.earlierCallingPoints.get(0), back.expandedLeg.userCallingPoints.get(0));
    }

    @Test
    public void segmentLabelCountsIntermediateStopsOrSaysThereAreNone() {
        // MinutesFormatter makes the duration part predictable: 95 minutes in milliseconds render
        // as "95 min".
        SegmentDurationFormatter formatter = new SegmentDurationFormatter(
                new AndroidStringResolver(RuntimeEnvironment.getApplication()), new MinutesFormatter());
        ZonedInstant departure = ZonedInstant.of(1_700_000_000_000L, 0);
        ZonedInstant arrival = ZonedInstant.of(1_700_000_000_000L + TimeUnit.MINUTES.toMillis(95), 0);

        // The stop count shown is the argument minus one: 1 gives no stops, 2 gives 1 stop, and 4
        // gives 3 stops.
        assertEquals("95 min, no stops", formatter.formatStopsLabel(departure, arrival, 1));
        assertEquals("95 min, 1 stop", formatter.formatStopsLabel(departure, arrival, 2));
        assertEquals("95 min, 3 stops", formatter.formatStopsLabel(departure, arrival, 4));
        // formatDurationLabel appends the unknown-stops note only when its flag is true.
        assertEquals("95 min, stops unknown", formatter.formatDurationLabel(departure, arrival, true));
        assertEquals("95 min", formatter.formatDurationLabel(departure, arrival, false));
    }

    @Test
    public void trackerStateSavedByThePresenterRebuildsTheSegmentsAfterRecreation() {
        // Arrays.asList gives a fixed-size list. The second model's legIndex is set to 1 so the
        // restored binding order can be told apart.
        List<JourneySegmentModel> segments = Arrays.asList(new JourneySegmentModel(), new JourneySegmentModel());
        segments.get(1).legIndex = 1;
        ZonedInstant departure = ZonedInstant.of(1_700_000_000_000L, 3_600_000);
        // Two train legs meeting at FRLPD, with every stop time set to the same instant.
        JourneyTrackerDomain journey = new JourneyTrackerDomain(departure, departure, Arrays.asList(
                new JourneyLegDomain("6603", "TGV 6603", new StopInfoDomain("FRPLY", "Paris", departure),
                        new StopInfoDomain("FRLPD", "Lyon", departure), null, null, TransportType.TRAIN, null),
                new JourneyLegDomain("17731", "TER 17731", new StopInfoDomain("FRLPD", "Lyon", departure),
                        new StopInfoDomain("FRGNB", "Grenoble", departure), null, null, TransportType.TRAIN, null)));
        // Every SchedulerProvider method returns Schedulers.immediate(). Rx work in the presenter
        // therefore runs synchronously, and results are ready as soon as setJourney or
        // restoreState returns.
        SchedulerProvider immediate = (SchedulerProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SchedulerProvider.class}, (proxy, method, args) -> Schedulers.immediate());
        // createSegments answers with the fixed two-model list and getDurationAndChanges with a
        // fixed label. Every other method of the manager returns null.
        JourneySegmentsManager segmentsManager = (JourneySegmentsManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JourneySegmentsManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "createSegments": return Single.just(segments);
                        case "getDurationAndChanges": return "3h · 1 change";
                        default: return null;
                    }
                });
        // Every leg's status lookup completes at once with TripServiceDomain.EMPTY.
        JourneyLegStatusSource legStatus = leg -> Single.just(TripServiceDomain.EMPTY);

        ContainerView before = new ContainerView();
        Bundle state = new Bundle();
        // The first presenter loads the journey and saves its state. Its own view is never
        // checked.
        JourneyTrackerPresenter2 shown = new JourneyTrackerPresenter2(before, immediate, segmentsManager, legStatus);
        shown.setJourney(journey);
        shown.saveState(new ParcelerBundle(state));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // A new view and a new presenter imitate the recreated screen. What they show can come
        // only from the restored bundle and the proxied manager.
        ContainerView after = new ContainerView();
        new JourneyTrackerPresenter2(after, immediate, segmentsManager, legStatus).restoreState(new ParcelerBundle(restored));

        // After restore, the message is the manager's label, and one bind reaches the view for
        // each saved segment, in saved order.
        assertEquals("3h · 1 change", after.message);
        assertEquals(2, after.boundLegs.size());
        assertEquals(1, after.boundLegs.get(1).legIndex);
    }

    /** Records the message and the segments bound to the presenters it hands out. */
    private static final class ContainerView implements JourneyContainerView {
        /**
         * Every bind call on any presenter handed out is appended here, in call order.
         */
        final List<JourneySegmentModel> boundLegs = new ArrayList<>();
        String message;

        @Override
        public SegmentPresenter getSegmentsView() {
            // A new proxy is made on each call. Only bind is recorded, and every method returns
            // null.
            return (SegmentPresenter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SegmentPresenter.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("bind")) {
                            boundLegs.add((JourneySegmentModel) args[0]);
                        }
                        return null;
                    });
        }

        @Override
        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * The remaining view methods do nothing; only the message and the bindings are checked.
         */
        @Override
        public void hideSegments() {
        }

        @Override
        public void showSegments() {
        }

        @Override
        public void setPresenter(JourneyTrackerPresenter presenter) {
        }

        @Override
        public void notifyDataChanged() {
        }
    }

    @Test
    public void firstUserStopJoinsTheEarlierStopsOnlyWhileTheyAreExpanded() {
        UserSingleCallingPointModel start = new UserSingleCallingPointModel();
        // Two distinct drawables, 11 for the plain route and 22 for the user route, so the
        // recorded value shows which one the presenter chose.
        start.routeDrawable = 11;
        start.userRouteDrawable = 22;
        ExpandedSegmentModel expanded = new ExpandedSegmentModel();
        expanded.earlierCallingPoints = new ArrayList<>(Arrays.asList(new SingleCallingPointModel()));
        expanded.userCallingPoints = new ArrayList<>(Arrays.<SingleCallingPointModel>asList(start));
        final List<Integer> routeDrawables = new ArrayList<>();
        // Rows come from RowsView, which wraps each one in a real SingleCallingPointPresenter
        // whose display records setRouteDrawable values.
        ExpandedSegmentPresenter presenter = new ExpandedSegmentPresenter(new RowsView(routeDrawables));

        // With earlier calling points expanded, the first user stop continues their line and gets
        // userRouteDrawable (22). Once they are collapsed it gets routeDrawable (11).
        expanded.earlierCallingPointsExpanded = true;
        presenter.bind(expanded);
        // Only the last recorded value is checked, because the list collects values from every
        // bind.
        assertEquals(Integer.valueOf(22), routeDrawables.get(routeDrawables.size() - 1));

        expanded.earlierCallingPointsExpanded = false;
        presenter.bind(expanded);
        assertEquals(Integer.valueOf(11), routeDrawables.get(routeDrawables.size() - 1));
    }

    /** Rows whose display records the route drawables the user rows are given. */
    private static final class RowsView implements ExpandedSegmentView {
        private final List<Integer> routeDrawables;
        /**
         * Counts rows added so far. getUserCallingPointCount reports this count back to the
         * presenter.
         */
        private int userRows;

        RowsView(List<Integer> routeDrawables) {
            this.routeDrawables = routeDrawables;
        }

        @Override
        public int getUserCallingPointCount() {
            return userRows;
        }

        @Override
        public SingleCallingPointView addUserCallingPoint() {
            userRows++;
            // Each row is a real presenter over a proxy display. The proxy records every
            // setRouteDrawable argument and returns null for everything else.
            SingleCallingPointPresenter row = new SingleCallingPointPresenter((SingleCallingPointDisplay) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{SingleCallingPointDisplay.class}, (proxy, method, args) -> {
                        if (method.getName().equals("setRouteDrawable")) {
                            routeDrawables.add((Integer) args[0]);
                        }
                        return null;
                    }));
            row.attach();
            return row;
        }

        @Override
        public SingleCallingPointView addEarlierCallingPoint() {
            return null;
        }

        @Override
        public void setListener(ExpandedSegmentBinder listener) {
        }

        @Override
        public void setCarrierNumber(String number) {
        }

        @Override
        public void setCarrierLogo(int logoResId) {
        }

        @Override
        public void setDuration(String formattedDuration) {
        }

        @Override
        public void clearEarlierCallingPoints() {
        }

        @Override
        public void setEarlierCallingPointsExpanded(boolean expanded) {
        }
    }

    /**
     * The label test passes without calling format or formatDate, since either one would throw.
     */
    private static final class MinutesFormatter implements DateFormatter {
        @Override
        public String format(String pattern, ZonedInstant when) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String formatTime(long millis) {
            // Truncates to whole minutes: 95 minutes in milliseconds give "95 min", and 95.5
            // minutes would give the same.
            return TimeUnit.MILLISECONDS.toMinutes(millis) + " min";
        }

        @Override
        public String formatDate(ZonedInstant when) {
            throw new UnsupportedOperationException();
        }
    }
}
