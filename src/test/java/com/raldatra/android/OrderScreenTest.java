/*
 * Opens the order screen from an order link for a visitor and for a signed-in user, and for a link
 * whose order does not exist. A visitor's import ends the screen and sends them home, an unknown
 * order shows the not-found error, and a signed-in user's import attaches the order to the
 * account. The imported order must then appear on the home after the sync the import requested.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order screen's import branch: a visitor can't import a paid order and is sent home; a signed-in user's shows on the home. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

    /**
     * The order id becomes the last path segment of a view intent, just as an opened link would
     * deliver it.
     */
    private static OrderActivity openLink(String orderId) {
        return Robolectric.buildActivity(OrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/order/" + orderId))).setup().get();
    }

    @Test
    public void aVisitorImportingAPaidOrderIsSentHome() {
        TripsFixture.start();
        // The trip is booked with no account, so the order belongs to no user.
        OrderActivity order = openLink(TripsFixture.bookTrip(null, true).get("order_id").getAsString());
        ListView list = order.findViewById(android.R.id.list);
        // At least two rows are awaited, which shows that the order's tickets have loaded.
        TripsFixture.waitFor("the order's tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        View importButton = order.findViewById(R.id.btn_import);
        assertTrue(importButton.isShown());
        // A paid order offers import but not payment.
        assertTrue(!order.findViewById(R.id.btn_pay).isShown());

        SearchJobTest.tap(importButton);
        // For a visitor the tap finishes the screen right away, with no request to wait for.
        assertTrue(order.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownOrderLinkShowsTheNotFoundError() {
        TripsFixture.start();
        OrderActivity order = openLink("order_unknown");
        com.raldatra.android.widget.StatefulView state = order.findViewById(R.id.state);
        // The test polls until the state view reaches this state value, then checks the not-found
        // message.
        TripsFixture.waitFor("the error", () -> state.getState() == 668);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        state.findViewsWithText(found, order.getString(R.string.ui_order_errorNotFound), View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws IndexOutOfBoundsException if no view carries the message text.
        assertTrue(found.get(0).isShown());
    }

    @Test
    public void aSignedInUserImportsAVisitorsOrderFromItsLink() {
        TripsFixture.start();
        // The order is booked before signing in, so it begins with no owner and the import is what
        // gives it one.
        String orderId = TripsFixture.bookTrip(null, true).get("order_id").getAsString();
        com.raldatra.android.accounts.Account2 account = AfterSalesFixture.signIn();
        OrderActivity order = openLink(orderId);
        View importButton = order.findViewById(R.id.btn_import);
        TripsFixture.waitFor("the import button", importButton::isShown);

        SearchJobTest.tap(importButton);
        // The server's trip list for the account reaching one entry proves that the import
        // happened.
        TripsFixture.waitFor("the account's order", () -> TripsFixture.call(account, "GET", "pnrs", null)
                .getAsJsonArray("pnrs").size() == 1);
        TripsFixture.waitFor("home", order::isFinishing);
        Intent home = shadowOf(order).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The sync the import asked for brings the order to the signed-in home.
        AfterSalesFixture.runRequestedSync(account);
        ListView trips = Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.home_trips);
        TripsFixture.waitFor("the added order on the home", () -> trips.getAdapter().getCount() == 1);
    }
}
