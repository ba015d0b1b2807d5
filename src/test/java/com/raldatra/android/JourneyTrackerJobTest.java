/*
 * Checks the journey tracker on a trip booked for today's train and checks that a leg row recovers
 * after a cancellation. The first test books a departure at the current Paris hour, opens the
 * trip's details, taps the follow-train button and reads either the cancellation notice or the
 * three calling points, then folds the leg to compare the platforms. The second test binds one
 * inflated leg view twice through two binders, first cancelled and then running, and checks both
 * parts end at full opacity.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerActivity;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtViewBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtViewHolder;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentModelBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentViewHolder;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.ZonedDateTime;

/** Today's train of a trip, followed in the journey tracker with the realtime server's calling points. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTrackerJobTest {

    @Test
    public void todaysTripFollowsItsTrain() {
        // Taken in the Paris zone, so the booking stays on today's local date there whatever the
        // machine's zone: at 14:37 in Paris the departure asked for is today's date at T14:00.
        ZonedDateTime paris = ZonedDateTime.now(ZoneId.of("Europe/Paris"));
        // The tracker follows today's trains only; the stand-in has one left to book whatever the hour.
        TripsFixture.start();
        Account2 account = AfterSalesFixture.signIn();
        // The booking answer lists the created PNR ids; the first one is the trip to open.
        String pnrId = TripsFixture.bookTrip(account, true, "4916", "4718",
                paris.toLocalDate() + "T" + String.format("%02d:00", paris.getHour())).getAsJsonArray("pnr_ids").get(0).getAsString();
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                RuntimeEnvironment.getApplication(), new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        // A filled reference shows the PNR has loaded before its buttons are used.
        TripsFixture.waitFor("the PNR", () -> ((TextView) details.findViewById(R.id.pnr_reference)).length() > 0);

        SearchJobTest.tap(TripsFixture.button(details, R.string.ui_pnr_followTrain));
        // visible() attaches the window, so isShown can turn true for the tracker's views later.
        JourneyTrackerActivity tracker = Robolectric.buildActivity(JourneyTrackerActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().visible().get();
        // The realtime server gives the train's calling points (the stop at Paris Nord is not part of the booking),
        // or, for the one train in seventeen it cancels, the cancellation.
        TextView notice = tracker.findViewById(R.id.real_time_info_text);
        // Polls until either the notice has text or the user's calling points list holds exactly
        // three rows.
        TripsFixture.waitFor("the calling points", () -> notice.length() > 0 || (tracker.findViewById(R.id.leg_calling_points_user) != null
                && ((ViewGroup) tracker.findViewById(R.id.leg_calling_points_user)).getChildCount() == 3));
        assertEquals("Train to Lyon Part-Dieu", ((TextView) tracker.findViewById(R.id.train_to)).getText().toString());
        // A cancelled train ends the test here, after checking the notice.
        if (notice.length() > 0) {
            assertTrue(notice.getText().toString().endsWith("is cancelled."));
            return;
        }
        ViewGroup callingPoints = tracker.findViewById(R.id.leg_calling_points_user);
        ArrayList<String> stations = new ArrayList<>();
        for (int i = 0; i < callingPoints.getChildCount(); i++) {
            stations.add(((TextView) callingPoints.getChildAt(i).findViewById(R.id.leg_calling_point_calling_station)).getText().toString());
        }
        // The rows read in travel order: departure, the intermediate stop, arrival.
        assertEquals(Arrays.asList("Paris Gare de Lyon", "Paris Nord", "Lyon Part-Dieu"), stations);
        // Folded, the leg's row reads the platform its first calling point reads.
        String platform = ((TextView) callingPoints.getChildAt(0).findViewById(R.id.leg_calling_point_platform_text)).getText().toString();
        SearchJobTest.tap(tracker.findViewById(R.id.journey_details_leg_header));
        TextView folded = tracker.findViewById(R.id.origin_platform_number);
        TripsFixture.waitFor("the folded row", folded::isShown);
        // The platform itself is the failure message; it must match "Platform" and digits, and
        // equal the folded row's text.
        assertTrue(platform, platform.matches("Platform \\d+") && platform.equals(folded.getText().toString()));
    }

    @Test
    public void aLegNoLongerCancelledIsNoLongerDimmed() {
        // A refresh binds the same leg row again: cancelled, then running after all.
        View leg = View.inflate(RuntimeEnvironment.getApplication(), R.layout.journey_tracker_leg_container_view, null);
        CollapsedSegmentModel row = new CollapsedSegmentModel();
        SegmentChangeAtModel change = new SegmentChangeAtModel();
        CollapsedSegmentModelBinder rowBinder = new CollapsedSegmentModelBinder(
                new CollapsedSegmentViewHolder(leg.findViewById(R.id.journey_details_leg_details)));
        SegmentChangeAtViewBinder changeBinder = new SegmentChangeAtViewBinder(
                new SegmentChangeAtViewHolder(leg.findViewById(R.id.journey_details_leg_change)));
        // Both binds use the same holders, so the second, running bind must undo whatever the
        // cancelled bind changed.
        for (boolean cancelled : new boolean[] {true, false}) {
            // The chained assignment gives both models the same state on each pass.
            row.isCancelled = change.isCancelled = cancelled;
            rowBinder.bind(row);
            changeBinder.bind(change);
        }
        // A delta of 0 demands exactly full opacity on both views.
        assertEquals(1f, leg.findViewById(R.id.journey_details_leg_details).getAlpha(), 0f);
        assertEquals(1f, leg.findViewById(R.id.journey_details_leg_change).getAlpha(), 0f);
    }
}
