/*
 * Calls ExchangeService's GET on a stored exchange directly and records every status the service
 * reports to its listener. One test pays an exchange through the server API so that it is pending,
 * then expects 5 first and a 6 later. The other test stores a pending exchange with an id the
 * server does not know and expects exactly 5 followed by 8. Both tests read the trip state from
 * the provider and the server through the fixtures.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The exchange service's polling of an exchange the server is still reissuing (started once it is paid). */
@RunWith(RobolectricTestRunner.class)
public class ExchangePollingTest {

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void aPaidExchangeIsPolledUntilTheServerHasReissuedIt() {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = AfterSalesFixture.signIn();
        String pnrId = AfterSalesFixture.bookTrip(account, "economy", true);
        String revision = ExchangeJobTest.revision(account);
        String exchangeId = ExchangeJobTest.exchangeOnServer(account, pnrId, revision);
        // Sets the trip's current revision on the exchange before the payment is created.
        TripsFixture.call(account, "PUT", "exchanges/" + exchangeId, "{\"exchange\":{\"pnr_revision\":\"" + revision + "\"}}");
        // The expiry year is two years after the current year, so the card is never expired
        // whatever day the test runs.
        String paymentId = TripsFixture.call(account, "POST", "payments", "{\"payment\":{\"exchange_ids\":[\"" + exchangeId
                + "\"],\"number\":\"4970100000000154\",\"holder\":\"Ana Lopez\",\"cvv_code\":\"123\",\"expiration_month\":12,"
                + "\"expiration_year\":" + (LocalDate.now().getYear() + 2) + "}}").getAsJsonObject("payment").get("id").getAsString();
        // The payment's answer holds the exchange, pending while the server reissues the tickets; the app stores it.
        JsonObject paid = TripsFixture.call(account, "POST", "payments/" + paymentId + "/confirm", "{\"payment\":{}}")
                .getAsJsonArray("exchanges").get(0).getAsJsonObject();
        assertEquals("pending", paid.get("status").getAsString());
        // Stores the pending answer locally so the service finds the exchange when it is asked to
        // read it.
        ExchangeJobTest.saveExchange(paid);

        List<Integer> states = poll(app, account, exchangeId);
        TripsFixture.waitFor("the reissued exchange", () -> states.contains(6));
        // The first reported state is 5, sent before the server has finished; the wait above ends
        // only once a 6 has been recorded.
        assertEquals(5, (int) states.get(0));
        // The answer's booking graph is merged: the trip now holds the new folder only.
        Cursor folders = app.getContentResolver().query(ProviderContract.Pnrs.foldersUri(pnrId), new String[]{"folder_id"}, null, null, null);
        assertEquals(1, folders.getCount());
        folders.moveToFirst();
        String folderId = folders.getString(0);
        folders.close();
        assertEquals(folderId, TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject()
                .getAsJsonArray("folder_ids").get(0).getAsString());
    }

    @Test
    public void aPendingExchangeTheServerDoesNotKnowEndsInErrorRatherThanPollingOn() {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = AfterSalesFixture.signIn();
        // Only id, status, cents and currency are set, which is enough for saveExchange to store a
        // row that the service will read.
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", "exchange_gone");
        unknown.addProperty("status", "pending");
        unknown.addProperty("cents", 500);
        unknown.addProperty("currency", "EUR");
        ExchangeJobTest.saveExchange(unknown);

        List<Integer> states = poll(app, account, "exchange_gone");
        TripsFixture.waitFor("the answer", () -> states.contains(8));
        // List.of(5, 8) requires exactly these two states in this order, so any further poll after
        // 8 would fail the test.
        assertEquals(List.of(5, 8), states);
    }

    /** Starts the service's GET as the payment screen does once an exchange is paid; returns the states it posts. */
    private static List<Integer> poll(Application app, Account2 account, String exchangeId) {
        // A copy-on-write list lets the test read the states while the listener is adding to them,
        // without a ConcurrentModificationException.
        List<Integer> states = new CopyOnWriteArrayList<>();
        ServiceController<ExchangeService> service = ExchangeJobTest.bindService(app);
        // The listener is set before onStartCommand, so the first state the service posts is
        // recorded.
        service.get().setListener((id, state) -> states.add(state.status));
        service.get().onStartCommand(ExchangeService.createGetIntent(app, account.getUserId(), exchangeId), 0, 1);
        return states;
    }
}
