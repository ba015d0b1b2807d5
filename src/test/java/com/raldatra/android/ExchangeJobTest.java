/*
 * Drives the after-sales exchange and cancellation screens end to end under Robolectric, against
 * server calls made through the trip fixtures. Each test signs in, books a trip, then builds every
 * screen from the intent the previous screen queued, checking each intent's target and extras on
 * the way. The summary's exchange service is created and registered for binding before the summary
 * screen is built, and every poll forwards the queued startService intents to it, so the service
 * really reads and confirms the exchange. The second test cancels the outward part and runs the
 * sync that cancellation asked for before it reopens the trip. Signing out after each test resets
 * the shared signed-in user.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.model.Order;
import com.raldatra.android.sync.task.ExchangeCompletionTask;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.ProgressButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;

/** Exchange from the trip's details: a new date, the search results, the summary, then confirm. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobTest {

    /**
     * Runs after every test, whether it passed or failed, so the account signed in by
     * AfterSalesFixture is not carried into the next test.
     */
    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void exchangesATripForAnotherDateThroughTheSummary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = AfterSalesFixture.signIn();
        String pnrId = AfterSalesFixture.bookTrip(account, "first", true);

        // Read before the exchange, so the final check can prove the folder was replaced; index 0
        // of both arrays is taken as the booked trip and its folder.
        String oldFolderId = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject()
                .getAsJsonArray("folder_ids").get(0).getAsString();
        // The trip's details open the exchange form; the outward part leads to the date search.
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                app, new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        SearchJobTest.tap(details.findViewById(R.id.btn_exchange));
        // getNextStartedActivity removes the intent from the queue, so a later call on the same
        // screen returns the next activity it started.
        ExchangeFormActivity form = Robolectric.buildActivity(ExchangeFormActivity.class,
                Shadows.shadowOf(details).getNextStartedActivity()).setup().get();
        ViewGroup parts = form.findViewById(R.id.exchange_parts);
        // Exactly one part is offered for this booking, so child 0 is the outward part, as the
        // OUTWARD check below confirms.
        assertEquals(1, parts.getChildCount());
        SearchJobTest.tap(parts.getChildAt(0));
        // Runs the tasks the tap posted on the main looper, so the form has reacted to the part
        // choice before the date is set.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // DatePicker months count from zero, hence getMonthValue() - 1: March, value 3, is passed
        // as 2.
        LocalDate newDate = LocalDate.now().plusDays(12);
        ((DatePicker) form.findViewById(R.id.exchange_date)).updateDate(newDate.getYear(), newDate.getMonthValue() - 1, newDate.getDayOfMonth());
        SearchJobTest.tap(form.findViewById(R.id.btn_exchange_search));
        Intent results = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(ExchangeSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(pnrId, results.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID"));
        Order order = results.getParcelableExtra("com.raldatra.android.extra.SEARCH_PARAMS");
        assertEquals(TravelDocumentDirection.OUTWARD, order.orderState);
        // Only the day of month is compared with the picked date.
        assertEquals(newDate.getDayOfMonth(), order.departureDate.getDay());

        // The results of that search: the chosen offer is asked as an exchange, which opens its summary.
        ExchangeSearchResultActivity search = Robolectric.buildActivity(ExchangeSearchResultActivity.class, results).setup().get();
        // The offers arrive asynchronously, so the test polls until a first offer row exists
        // before tapping it.
        TripsFixture.waitFor("the offers", () -> SearchJobTest.firstOffer(search.getWindow().getDecorView()) != null);
        SearchJobTest.tapRow(SearchJobTest.firstOffer(search.getWindow().getDecorView()));
        // findViewById returns null until the button is in the layout, so presence is checked
        // before shown and enabled.
        TripsFixture.waitFor("the offer", () -> search.findViewById(R.id.book_btn) != null && search.findViewById(R.id.book_btn).isShown()
                && search.findViewById(R.id.book_btn).isEnabled());
        SearchJobTest.tap(search.findViewById(R.id.book_btn));
        // The results screen finishing marks that the summary has been started, so its intent can
        // be read next.
        TripsFixture.waitFor("the summary", search::isFinishing);
        Intent summaryIntent = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ExchangeSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());

        // The summary binds the exchange service, which reads the exchange and then confirms it.
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // Registered before the summary is built, so the bindService call made during the
        // summary's setup connects to this instance.
        ServiceController<ExchangeService> service = bindService(app);
        ExchangeSummaryActivity summary = Robolectric.buildActivity(ExchangeSummaryActivity.class, summaryIntent).setup().get();
        ProgressButton confirm = summary.findViewById(R.id.btn_confirm);
        // Robolectric does not run started services itself; each poll delivers the queued intents
        // before checking whether the button can be used.
        TripsFixture.waitFor("the confirm button", () -> {
            deliverStartedServices(shadowApp, service);
            return confirm.isShown() && confirm.isEnabled();
        });
        // Laid out as drawn: the summary and its Confirm take room on the screen.
        JobSteps.idle();
        // The label is the text of the button's first TextView child.
        assertEquals(summary.getString(R.string.ui_pnr_exchange_summary_actionConfirm), label(confirm).toString());
        assertTrue(summary.findViewById(R.id.exchange_to_outward_folder).isShown());

        SearchJobTest.tap(confirm);
        // Completion is detected when the button's label turns to the OK text, again delivering
        // the service's intents on each poll.
        TripsFixture.waitFor("the exchange to end", () -> {
            deliverStartedServices(shadowApp, service);
            return summary.getString(R.string.ui_ok).contentEquals(label(confirm));
        });
        // The server swapped the trip's folder for the chosen one.
        JsonObject pnr = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject();
        // The PNR keeps one folder, and it is no longer the one read at the start.
        assertEquals(1, pnr.getAsJsonArray("folder_ids").size());
        assertFalse(pnr.getAsJsonArray("folder_ids").toString().contains(oldFolderId));
    }

    @Test
    public void exchangesTheInwardPartLeftAfterTheOutwardPartIsCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = AfterSalesFixture.signIn();
        // A paid return journey in first class (refundable and exchangeable both ways) for the account holder.
        String pnrId = AfterSalesFixture.bookTrip(account, "first", true, true);
        // The first passenger of the user's profile is taken as the account holder, later expected
        // to be the only passenger searched for.
        String egoId = TripsFixture.call(account, "GET", "user", null).getAsJsonArray("passengers").get(0).getAsJsonObject()
                .get("id").getAsString();

        // The user cancels the outward part only, from the trip's details.
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                app, new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        SearchJobTest.tap(details.findViewById(R.id.btn_cancel));
        ActivityController<CancellationActivity> cancellation = Robolectric.buildActivity(CancellationActivity.class,
                Shadows.shadowOf(details).getNextStartedActivity()).setup();
        CancellationActivity cancel = cancellation.get();
        // The outward part is found by its localized label, not by its position in the list.
        SearchJobTest.tap(withText(cancel.findViewById(R.id.cancellation_parts), TravelDocumentDirection.OUTWARD.getLabel(app)));
        // The first tap asks for the refund; once its amount is shown, the second tap on the same
        // button confirms the cancellation.
        SearchJobTest.tap(cancel.findViewById(R.id.btn_cancellation));
        TextView refund = cancel.findViewById(R.id.cancellation_refund);
        TripsFixture.waitFor("the refund", () -> refund.getText().length() > 0);
        SearchJobTest.tap(cancel.findViewById(R.id.btn_cancellation));
        TripsFixture.waitFor("the cancellation", cancel::isFinishing);
        // Runs the sync the cancellation requested, so the next details screen reads the PNR with
        // its outward part cancelled.
        AfterSalesFixture.runRequestedSync(account);
        cancellation.pause().stop().destroy();

        // The inward part can still be exchanged: a new date for it opens the exchange search results.
        details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                app, new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        SearchJobTest.tap(details.findViewById(R.id.btn_exchange));
        ExchangeFormActivity form = Robolectric.buildActivity(ExchangeFormActivity.class,
                Shadows.shadowOf(details).getNextStartedActivity()).setup().get();
        SearchJobTest.tap(withText(form.findViewById(R.id.exchange_parts), TravelDocumentDirection.INWARD.getLabel(app)));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        LocalDate newDate = LocalDate.now().plusDays(13);
        ((DatePicker) form.findViewById(R.id.exchange_date)).updateDate(newDate.getYear(), newDate.getMonthValue() - 1, newDate.getDayOfMonth());
        SearchJobTest.tap(form.findViewById(R.id.btn_exchange_search));
        Intent results = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(ExchangeSearchResultActivity.class.getName(), results.getComponent().getClassName());
        Order order = results.getParcelableExtra("com.raldatra.android.extra.SEARCH_PARAMS");
        assertEquals(TravelDocumentDirection.INWARD, order.orderState);
        // Only the account holder travels in the new search.
        assertEquals(java.util.Collections.singletonList(egoId), order.passengerIds);
    }

    /** The child of a list of choices that shows this text. */
    private static android.view.View withText(ViewGroup choices, String text) {
        // Scans direct children only, so a TextView nested deeper is not found; contentEquals also
        // matches styled text.
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (choices.getChildAt(i) instanceof TextView && text.contentEquals(((TextView) choices.getChildAt(i)).getText())) {
                return choices.getChildAt(i);
            }
        }
        // No matching choice fails the test with the missing label in the message.
        throw new AssertionError("no choice " + text);
    }

    /**
     * Reads the server's revision string of the first PNR, as an exchange request needs it as
     * pnr_revision.
     */
    static String revision(Account2 account) {
        return TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject()
                .get("revision").getAsString();
    }

    /** The exchange the search results ask for a first-class offer two days later, stored as they store it. */
    static String exchangeOnServer(Account2 account, String pnrId, String revision) {
        // Searches twelve days ahead at 10:00, the same day the first test picks on the form.
        JsonObject search = TripsFixture.call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(12) + "T10:00\"}}");
        String folderId = null;
        // The null check keeps the first folder whose travel_class is "first"; later matches are
        // skipped.
        for (com.google.gson.JsonElement e : search.getAsJsonArray("folders")) {
            if (folderId == null && "first".equals(e.getAsJsonObject().get("travel_class").getAsString())) {
                folderId = e.getAsJsonObject().get("id").getAsString();
            }
        }
        // Asks the server for an exchange of the outward part of this PNR revision to that folder,
        // and keeps the returned exchange object.
        JsonObject exchange = TripsFixture.call(account, "POST", "exchanges", "{\"exchange\":{\"search_id\":\""
                + search.getAsJsonObject("search").get("id").getAsString() + "\",\"pnr_id\":\"" + pnrId + "\",\"pnr_revision\":\""
                + revision + "\",\"part\":\"outward\",\"outward_folder_id\":\"" + folderId + "\"}}").getAsJsonObject("exchange");
        // Stored locally as the results screen stores it, so the exchange screens can read it.
        saveExchange(exchange);
        return exchange.get("id").getAsString();
    }

    static void saveExchange(JsonObject exchange) {
        // Gson maps the server JSON to the Exchange model, which ExchangeCompletionTask writes
        // through the app's content resolver.
        ExchangeCompletionTask.saveExchange(RuntimeEnvironment.getApplication().getContentResolver(),
                new com.google.gson.Gson().fromJson(exchange, com.raldatra.android.http.model.Exchange.class));
    }

    /** The exchange service as the summary binds it. */
    static ServiceController<ExchangeService> bindService(Application app) {
        return bindService(app, ExchangeService.class, ExchangeService.createServiceIntent(app));
    }

    /** A service as a screen binds it with this intent. */
    static <S extends android.app.Service> ServiceController<S> bindService(Application app, Class<S> type, Intent bind) {
        // create() runs onCreate; the binder from onBind is registered with the shadow
        // application, so a bindService with an intent matching this one connects to this
        // instance.
        ServiceController<S> service = Robolectric.buildService(type).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type),
                service.get().onBind(bind));
        return service;
    }

    /**
     * Returns the text of the first TextView among the button's direct children, or null if it has
     * none.
     */
    static CharSequence label(ViewGroup button) {
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof android.widget.TextView) {
                return ((android.widget.TextView) button.getChildAt(i)).getText();
            }
        }
        return null;
    }

    /** What the system does with the summary's startService calls: hands each intent to the service. */
    static void deliverStartedServices(ShadowApplication app, ServiceController<? extends android.app.Service> service) {
        Intent intent;
        // Drains the queue of started services; intents for other services, or without an action,
        // are dropped from the queue without delivery.
        while ((intent = app.getNextStartedService()) != null) {
            // Robolectric also lists the summary's bindService intent (no action) among started ones.
            if (service.get().getClass().getName().equals(intent.getComponent().getClassName()) && intent.getAction() != null) {
                // Delivered with flags 0 and start id 1, the same for every intent.
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }
}
