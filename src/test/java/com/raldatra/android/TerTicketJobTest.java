/*
 * Books a regional trip on the stub server, opens its details, taps the barcode button and replays
 * the started intent into the ticket screen. It then checks the journey, the passenger's name and
 * the price against what the server holds.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.feature.ter_pao_tickets.TerPaoActivity;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A regional (TER) trip's mobile ticket, downloaded by the sync, opens from the trip. */
@RunWith(RobolectricTestRunner.class)
public class TerTicketJobTest {

    @Test
    public void aTerTripOpensItsMobileTicket() {
        TripsFixture.start();
        Account2 account = AfterSalesFixture.signIn();
        // bookTrip returns the booking as JSON; the first of its PNR ids picks the trip whose
        // details are opened.
        String pnrId = TripsFixture.bookTrip(account, true, "4687", "4718").getAsJsonArray("pnr_ids").get(0).getAsString();
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                RuntimeEnvironment.getApplication(), new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        TripsFixture.waitFor("the PNR", () -> ((TextView) details.findViewById(R.id.pnr_reference)).length() > 0);

        SearchJobTest.tap(TripsFixture.button(details, R.string.display_barcode));
        // Robolectric records the started intent instead of launching it, so the ticket screen is
        // built from that intent by hand.
        TerPaoActivity ticket = Robolectric.buildActivity(TerPaoActivity.class, shadowOf(details).getNextStartedActivity())
                .setup().get();
        TextView journey = ticket.findViewById(R.id.ter_pao_journey);
        TripsFixture.waitFor("the TER ticket", () -> journey.length() > 0);
        assertEquals("Grenoble - Lyon Part-Dieu", journey.getText().toString());
        assertEquals("Ana Lopez", ((TextView) ticket.findViewById(R.id.ter_pao_customer_name)).getText().toString());
        // The price paid, to the cent.
        int cents = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject()
                .get("cents").getAsInt();
        // The expected text is built from the server's cents: e.g. 4590 cents gives 4590 / 100.0 =
        // 45.9, shown as "45.90 EUR". Locale.ROOT keeps the dot as the decimal mark whatever the
        // default locale.
        assertEquals(String.format(java.util.Locale.ROOT, "%.2f EUR", cents / 100.0),
                ((TextView) ticket.findViewById(R.id.ter_pao_price)).getText().toString());
    }
}
