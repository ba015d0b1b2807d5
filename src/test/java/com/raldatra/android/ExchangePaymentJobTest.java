/*
 * Pays the balance of an exchange created directly on the server for an economy trip. The summary
 * opens on that exchange and is confirmed until its button offers to pay; then the payment screen
 * takes a new card. The test then checks that the server reports the exchange as a success and
 * that the new folder has reached the provider. It reuses ExchangeJobTest's service binding and
 * intent delivery, and PaymentJobTest's card form helpers.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.TravelDocumentDirection;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.ProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The balance of a confirmed exchange, paid from its summary with a new card. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePaymentJobTest {

    @Before
    public void newProcess() {
        // Clearing the payment state instance makes it start as it would in a new process, so
        // state left by an earlier test cannot change what the payment screen shows.
        PaymentFragment.PaymentState.clearInstance();
    }

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void theExchangeBalanceIsPaidAndTheTripUpdated() {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = AfterSalesFixture.signIn();
        String pnrId = AfterSalesFixture.bookTrip(account, "economy", true);
        String revision = ExchangeJobTest.revision(account);
        String exchangeId = ExchangeJobTest.exchangeOnServer(account, pnrId, revision);

        ShadowApplication shadowApp = Shadows.shadowOf(app);
        ServiceController<ExchangeService> service = ExchangeJobTest.bindService(app);
        ExchangeSummaryActivity summary = Robolectric.buildActivity(ExchangeSummaryActivity.class, ExchangeSummaryActivity.createIntent(
                app, exchangeId, pnrId, TravelDocumentDirection.OUTWARD, revision, null, null)).setup().get();
        ProgressButton confirm = summary.findViewById(R.id.btn_confirm);
        // Waiting on the label, not only on visibility, makes sure the service has read the
        // exchange and the summary is showing its confirm step.
        TripsFixture.waitFor("the confirm button", () -> {
            ExchangeJobTest.deliverStartedServices(shadowApp, service);
            return confirm.isShown()
                    && summary.getString(R.string.ui_pnr_exchange_summary_actionConfirm).contentEquals(ExchangeJobTest.label(confirm));
        });
        SearchJobTest.tap(confirm);
        TripsFixture.waitFor("the pay button", () -> {
            ExchangeJobTest.deliverStartedServices(shadowApp, service);
            // After confirming, the same button becomes a pay button whose label starts with "Pay
            // " followed by the amount.
            return confirm.isEnabled() && ExchangeJobTest.label(confirm).toString().startsWith("Pay ");
        });
        // The fee of the semi-flexible fare is left to pay.
        assertTrue(ExchangeJobTest.label(confirm).toString(), ExchangeJobTest.label(confirm).toString().contains("€"));
        SearchJobTest.tap(confirm);
        Intent intent = Shadows.shadowOf(summary).getNextStartedActivity();
        // The payment intent carries the trip id under the same extra name that the exchange
        // results use.
        assertEquals(pnrId, intent.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID"));

        ExchangePaymentActivity payment = Robolectric.buildActivity(ExchangePaymentActivity.class, intent).setup().get();
        TripsFixture.waitFor("the payment form", () -> PaymentJobTest.shown(payment, R.id.payment_card_input) != null);
        PaymentJobTest.typeCard(payment, "4970100000000154", PaymentJobTest.EXPIRY, "123");
        // The test stops here if acceptAndPay reports that the payment did not go through the
        // form.
        assertTrue(PaymentJobTest.acceptAndPay(payment));
        // Once paid, the payment screen closes and the exchange service reads the exchange again.
        TripsFixture.waitFor("the payment to end", () -> {
            ExchangeJobTest.deliverStartedServices(shadowApp, service);
            return payment.isFinishing();
        });
        // The two waits run in order: the payment screen closes first, and only then does the
        // service's fresh read turn the summary's button to OK.
        TripsFixture.waitFor("the exchange to end", () -> {
            ExchangeJobTest.deliverStartedServices(shadowApp, service);
            return summary.getString(R.string.ui_ok).contentEquals(ExchangeJobTest.label(confirm));
        });
        assertEquals("success", TripsFixture.call(account, "GET", "exchanges/" + exchangeId, null)
                .getAsJsonObject("exchange").get("status").getAsString());
        // The trip in the provider now holds the new folder the server swapped in.
        String newFolderId = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject()
                .getAsJsonArray("folder_ids").get(0).getAsString();
        // The folder is looked up by the id the server now reports, so a count of one proves that
        // the updated trip reached the local provider.
        try (Cursor folder = app.getContentResolver().query(ProviderContract.Folders.foldersUri, new String[]{"folder_id"},
                "folder_id = ?", new String[]{newFolderId}, null)) {
            assertEquals(1, folder.getCount());
        }
    }
}
