package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.http.model.request.ExchangeRequest2;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.model.Order;
import com.raldatra.android.sync.task.ExchangeCompletionTask;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;

/**
 * Waits here: it passes on its own and before SearchJobTest/TripsJobTest, but in the full suite those two then time out
 * (state it leaves behind in this JVM, not yet found). The search-results step is bridged through the API until the
 * search results start an exchange themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobTest {

    @After
    public void signOut() {
        AfterSalesFixture.signOut();
    }

    @Test
    public void exchangesATripForAnotherDateThroughTheSummary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = AfterSalesFixture.signIn();
        String pnrId = AfterSalesFixture.bookTrip(account, "first", true);

        // The trip's details open the exchange form; the outward part leads to the date search.
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, PnrDetailsActivity.pnrDetailsIntent(
                app, new TrackingContext(TrackingPath.of("tickets")), pnrId, false)).setup().get();
        details.findViewById(R.id.btn_exchange).performClick();
        ExchangeFormActivity form = Robolectric.buildActivity(ExchangeFormActivity.class,
                Shadows.shadowOf(details).getNextStartedActivity()).setup().get();
        ViewGroup parts = form.findViewById(R.id.exchange_parts);
        assertEquals(1, parts.getChildCount());
        parts.getChildAt(0).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        LocalDate newDate = LocalDate.now().plusDays(12);
        ((DatePicker) form.findViewById(R.id.exchange_date)).updateDate(newDate.getYear(), newDate.getMonthValue() - 1, newDate.getDayOfMonth());
        form.findViewById(R.id.btn_exchange_search).performClick();
        Intent results = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(ExchangeSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(pnrId, results.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID"));
        Order order = results.getParcelableExtra("com.raldatra.android.extra.SEARCH_PARAMS");
        assertEquals(TravelDocumentDirection.OUTWARD, order.orderState);
        assertEquals(newDate.getDayOfMonth(), order.departureDate.getDay());

        // The chosen offer of that search is asked as an exchange and stored, as the search results do.
        JsonObject search = TripsFixture.call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\""
                + order.id + "\",\"arrival_station_id\":\"" + order.departureCode + "\",\"departure_date\":\"" + newDate + "T10:00\"}}");
        String folderId = null;
        for (JsonElement e : search.getAsJsonArray("folders")) {
            if ("first".equals(e.getAsJsonObject().get("travel_class").getAsString())) {
                folderId = e.getAsJsonObject().get("id").getAsString();
                break;
            }
        }
        String revision = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject()
                .get("revision").getAsString();
        ExchangeResponse created = account.getApiClient().createExchange(ExchangeRequest2.builder()
                .setSearchId(search.getAsJsonObject("search").get("id").getAsString()).setPnrId(pnrId).setPnrRevision(revision)
                .setPart(TravelDocumentDirection.OUTWARD).setOutwardFolderId(folderId).build()).execute().body();
        ExchangeCompletionTask.saveExchange(app.getContentResolver(), created.exchange);

        // The summary binds the exchange service, which reads the exchange and then confirms it.
        ServiceController<ExchangeService> service = Robolectric.buildService(ExchangeService.class).create();
        Intent bind = ExchangeService.createServiceIntent(app);
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ExchangeService.class),
                service.get().onBind(bind));
        ExchangeSummaryActivity summary = Robolectric.buildActivity(ExchangeSummaryActivity.class, ExchangeSummaryActivity.createIntent(
                app, created.exchange.id, pnrId, TravelDocumentDirection.OUTWARD, revision, null, null)).setup().get();
        ProgressButton confirm = summary.findViewById(R.id.btn_confirm);
        TripsFixture.waitFor("the confirm button", () -> {
            deliverStartedServices(shadowApp, service);
            return summary.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                    && confirm.getVisibility() == View.VISIBLE && confirm.isEnabled();
        });
        assertEquals(summary.getString(R.string.ui_pnr_exchange_summary_actionConfirm), label(confirm).toString());

        confirm.performClick();
        TripsFixture.waitFor("the exchange to end", () -> {
            deliverStartedServices(shadowApp, service);
            return summary.getString(R.string.ui_ok).contentEquals(label(confirm));
        });
        JsonObject pnr = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject();
        assertTrue(pnr.getAsJsonArray("folder_ids").toString(), pnr.getAsJsonArray("folder_ids").toString().contains(folderId));
    }

    private static CharSequence label(ViewGroup button) {
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof android.widget.TextView) {
                return ((android.widget.TextView) button.getChildAt(i)).getText();
            }
        }
        return null;
    }

    /** What the system does with the summary's startService calls: hands each intent to the service. */
    private static void deliverStartedServices(ShadowApplication app, ServiceController<ExchangeService> service) {
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // Robolectric also lists the summary's bindService intent (no action) among started ones.
            if (ExchangeService.class.getName().equals(intent.getComponent().getClassName()) && intent.getAction() != null) {
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }
}
