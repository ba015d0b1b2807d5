/*
 * Tests cancelling a booked trip. AfterSalesFixture books a trip for a signed-in account, and
 * CancellationActivity is built either from the intent the details screen starts or from its own
 * createIntent. Its cancel button is tapped twice: the first tap fetches the refund, the second
 * confirms. The results are checked on the activity, on the server through TripsFixture and in the
 * content provider.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CancellationJobTest {

    /**
     * Signing out after each test keeps one test's account out of the next.
     */
    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void cancelsAPaidTripFromItsDetailsAndSeesTheRefund() {
        Account2 account = AfterSalesFixture.signIn();
        String pnrId = AfterSalesFixture.bookTrip(account, "first", true);

        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        SearchJobTest.tap(details.findViewById(R.id.btn_cancel));
        // The cancellation screen is built from the very intent the details screen fired, so it
        // receives that screen's extras.
        Intent started = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(CancellationActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<CancellationActivity> controller = Robolectric.buildActivity(CancellationActivity.class, started).setup();
        CancellationActivity activity = controller.get();
        SearchJobTest.tap(activity.findViewById(R.id.btn_cancellation));
        TextView refund = activity.findViewById(R.id.cancellation_refund);
        // waitFor polls until the refund text is filled, which marks the answer to the first tap.
        TripsFixture.waitFor("the refund", () -> refund.getText().length() > 0);
        // The currency may be shown as a symbol or as a code, so either is accepted; the text
        // itself is the failure message.
        assertTrue(refund.getText().toString(), refund.getText().toString().contains("€") || refund.getText().toString().contains("EUR"));

        SearchJobTest.tap(activity.findViewById(R.id.btn_cancellation));
        TripsFixture.waitFor("the cancellation", activity::isFinishing);

        // The server dropped the cancelled trip; the sync the screen asked for removes it from the trips.
        assertEquals(0, TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").size());
        // The provider is checked only after runRequestedSync has run the sync the screen
        // requested.
        AfterSalesFixture.runRequestedSync(account);
        Cursor cursor = activity.getContentResolver().query(ProviderContract.Pnrs.forId(pnrId), null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void aTripCancelledElsewhereAfterTheQuoteIsNotCancelledTwice() {
        Account2 account = AfterSalesFixture.signIn();
        String pnrId = AfterSalesFixture.bookTrip(account, "first", true);
        CancellationActivity activity = Robolectric.buildActivity(CancellationActivity.class, CancellationActivity.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), new TrackingContext(TrackingPath.of("tickets")), pnrId)).setup().get();
        SearchJobTest.tap(activity.findViewById(R.id.btn_cancellation));
        TextView refund = activity.findViewById(R.id.cancellation_refund);
        TripsFixture.waitFor("the refund", () -> refund.getText().length() > 0);

        // Meanwhile the trip is cancelled from elsewhere (another device).
        String other = TripsFixture.call(account, "POST", "cancellations", "{\"cancellation\":{\"pnr_id\":\"" + pnrId
                + "\",\"part\":\"outward\"}}").getAsJsonObject("cancellation").get("id").getAsString();
        TripsFixture.call(account, "PUT", "cancellations/" + other, "{\"cancellation\":{}}");

        SearchJobTest.tap(activity.findViewById(R.id.btn_cancellation));
        // A toast answers the confirming tap; the screen stays open with its button enabled
        // instead of finishing as though the cancellation had succeeded.
        TripsFixture.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_cancellation).isEnabled());
    }
}
