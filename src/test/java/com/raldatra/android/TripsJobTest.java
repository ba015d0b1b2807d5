package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripsJobTest {

    @Test
    public void aBookedTripShowsInTheTripsListAndOpensFromTheListAndFromItsTicketsLink() {
        Account2 account = TripsFixture.signIn();
        String pnrId = TripsFixture.bookTrip(account, true).getAsJsonArray("pnr_ids").get(0).getAsString();
        JsonObject pnr = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView trips = home.findViewById(R.id.home_trips);
        TripsFixture.waitFor("the trip in the list", () -> trips.getAdapter().getCount() == 1);
        trips.performItemClick(trips.getAdapter().getView(0, null, trips), 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(pnrId, opened.getStringExtra("com.raldatra.android.extra.PNR_ID"));
        assertReference(pnr.get("code").getAsString(), opened);

        assertReference(pnr.get("code").getAsString(), new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/tickets/" + pnr.get("public_token").getAsString())));
    }

    private static void assertReference(String code, Intent intent) {
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, intent).setup().get();
        TripsFixture.waitFor("the PNR " + code, () -> code.equals(((TextView) details.findViewById(R.id.pnr_reference)).getText().toString()));
    }

    @Test
    public void theOrderLinkOpensTheOrderAndItsBalanceGoesToPayment() {
        TripsFixture.start();
        String orderId = TripsFixture.bookTrip(null, false).get("order_id").getAsString();

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/order/" + orderId))).setup().get();
        ListView list = order.findViewById(android.R.id.list);
        TripsFixture.waitFor("the order's tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        Button pay = order.findViewById(R.id.btn_pay);
        assertTrue(pay.isShown());
        pay.performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }
}
