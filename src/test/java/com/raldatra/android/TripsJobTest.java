/*
 * Runs end-to-end trips flows under Robolectric against StubServer. A paid, synced booking must
 * show as the only row of HomeActivity's trips list and open PnrDetailsActivity both from the list
 * and from a tickets link carrying its public token. A user signed up through onboarding must
 * receive a server-side booking through the sync the new account requested. A visitor's unpaid
 * order, opened from its order link, must list its tickets and send the pay button to
 * PaymentActivity. Every test first resets accounts, server and provider through
 * TripsFixture.start, directly or via signIn.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.onboarding.OnboardingActivity;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class TripsJobTest {

    @Test
    public void aBookedTripShowsInTheTripsListAndOpensFromTheListAndFromItsTicketsLink() {
        Account2 account = TripsFixture.signIn();
        // Both lookups take the first element, relying on the booking just made being this
        // account's only PNR.
        String pnrId = TripsFixture.bookTrip(account, true).getAsJsonArray("pnr_ids").get(0).getAsString();
        JsonObject pnr = TripsFixture.call(account, "GET", "pnrs", null).getAsJsonArray("pnrs").get(0).getAsJsonObject();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView trips = home.findViewById(R.id.home_trips);
        // The list fills asynchronously, so its count stays 0 until the loaded PNR arrives.
        TripsFixture.waitFor("the trip in the list", () -> trips.getAdapter().getCount() == 1);
        // A real row view at position 0 is clicked, and the resulting intent is read from the
        // shadow rather than launched.
        trips.performItemClick(trips.getAdapter().getView(0, null, trips), 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(pnrId, opened.getStringExtra("com.raldatra.android.extra.PNR_ID"));
        // The intent from the list must open a details screen showing the same PNR code the server
        // lists.
        assertReference(pnr.get("code").getAsString(), opened);

        // The tickets link is built from the PNR's public_token, so this passes only if that token
        // resolves to the same PNR.
        assertReference(pnr.get("code").getAsString(), new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/tickets/" + pnr.get("public_token").getAsString())));
    }

    @Test
    public void anAccountSignedUpFromTheOnboardingGetsItsTripsOnItsFirstSync() {
        // No signIn here: the account comes from the sign-up screens below.
        TripsFixture.start();
        // The first sync hands the companion work to WorkManager, which the app's start-up provider initialises.
        TripsFixture.initWorkManager();
        // Registered by hand, as Robolectric runs no library providers, before any activity
        // starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.raldatra.android.FacebookInitProvider");
        // With firstLaunchDone false, HomeActivity's next started intent is the one used to build
        // OnboardingActivity.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).edit().putBoolean("prefs:firstLaunchDone", false).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Each screen's next started intent feeds the next buildActivity, chaining onboarding,
        // sign-in and sign-up.
        SearchJobTest.tap(onboarding.findViewById(R.id.btn_sign_in));
        AuthenticatorActivity signIn = Robolectric.buildActivity(AuthenticatorActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup().get();
        JobSteps.idle();
        SearchJobTest.tap(signIn.findViewById(R.id.btn_sign_up));
        AuthenticatorActivity signUp = Robolectric.buildActivity(AuthenticatorActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        JobSteps.idle();
        ((FloatingHintEditText) signUp.findViewById(R.id.first_name)).setText("Ana");
        ((FloatingHintEditText) signUp.findViewById(R.id.last_name)).setText("Lopez");
        ((FloatingHintAutoCompleteTextView) signUp.findViewById(R.id.email)).setText("new" + System.nanoTime() + "@example.org");
        ((FloatingHintEditText) signUp.findViewById(R.id.password)).setText("secret123");
        SearchJobTest.tap(signUp.findViewById(R.id.btn_sign_up));
        // The sign-up screen finishing marks the account as created; only then is getAccount read.
        TripsFixture.waitFor("the new account", signUp::isFinishing);

        // A trip the account books on the server: the sync the new account asked for brings it to the phone.
        Account2 account = signUp.getAccount();
        // The booking is made straight on the server with passenger "p1", not through bookTrip, so
        // no sync happens here. Only the sync the account requested can bring the PNR across.
        JsonObject search = TripsFixture.call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "T10:00\","
                + "\"passengers\":[{\"id\":\"p1\"}]}}");
        TripsFixture.call(account, "POST", "book", "{\"book\":{\"search_id\":\"" + search.getAsJsonObject("search").get("id")
                .getAsString() + "\",\"outward_folder_id\":\"" + search.getAsJsonArray("folders").get(0).getAsJsonObject().get("id")
                .getAsString() + "\",\"passengers\":[{\"id\":\"p1\",\"first_name\":\"Ana\",\"last_name\":\"Lopez\"}]}}");
        AfterSalesFixture.runRequestedSync(account);
        // Exactly one PNR row must be in the provider after that sync.
        try (Cursor pnrs = home.getContentResolver().query(ProviderContract.Pnrs.pnrsUri, null, null, null, null)) {
            assertEquals(1, pnrs.getCount());
        }
    }

    /**
     * Builds the details screen from the intent and waits, up to waitFor's 20 seconds, until its
     * reference view shows the code.
     */
    private static void assertReference(String code, Intent intent) {
        PnrDetailsActivity details = Robolectric.buildActivity(PnrDetailsActivity.class, intent).setup().get();
        TripsFixture.waitFor("the PNR " + code, () -> code.equals(((TextView) details.findViewById(R.id.pnr_reference)).getText().toString()));
    }

    @Test
    public void theOrderLinkOpensTheOrderAndItsBalanceGoesToPayment() {
        TripsFixture.start();
        // A visitor booking without payment leaves an order with a balance; the null account also
        // skips the sync.
        String orderId = TripsFixture.bookTrip(null, false).get("order_id").getAsString();

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/order/" + orderId))).setup().get();
        ListView list = order.findViewById(android.R.id.list);
        // The adapter stays null until the order loads, so it is checked before counting; at least
        // two rows must arrive.
        TripsFixture.waitFor("the order's tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        Button pay = order.findViewById(R.id.btn_pay);
        // isShown requires the button and all its ancestors to be visible.
        assertTrue(pay.isShown());
        SearchJobTest.tap(pay);
        // Class names are compared because the started intent is only recorded, never launched.
        assertEquals(PaymentActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }
}
