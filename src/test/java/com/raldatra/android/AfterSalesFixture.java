package com.raldatra.android;

import static org.junit.Assert.assertTrue;

import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncAdapter;
import com.raldatra.android.sync.SyncSpec;
import com.raldatra.android.testing.SignedInUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.LocalDate;

/**
 * After-sales tests start from a signed-in user who holds a paid trip: the trip is searched, booked and paid on the
 * stand-in server (the booking and payment jobs are tested elsewhere), then the user's PNRs are synced into the
 * provider through the app's own sync adapter.
 */
final class AfterSalesFixture {
    private AfterSalesFixture() {
    }

    static Account2 signIn() {
        return signIn("user" + System.nanoTime() + "@example.org");
    }

    /** A user at the given address (the stand-in's organization is its corp.example domain; its first user approves). */
    static Account2 signIn(String email) {
        TripsFixture.initWorkManager();
        return SignedInUser.signIn(email);
    }

    /** Books one journey of the given travel class ten days ahead (pays it when asked) and syncs; returns the PNR id. */
    static String bookTrip(Account2 account, String travelClass, boolean pay) {
        return bookTrip(account, travelClass, pay, false);
    }

    /** As above, with a return in the same class two days later when asked. */
    static String bookTrip(Account2 account, String travelClass, boolean pay, boolean withReturn) {
        // The account holder travels (the user's own passenger), as the search form asks by default.
        String egoId = TripsFixture.call(account, "GET", "user", null).getAsJsonArray("passengers").get(0).getAsJsonObject()
                .get("id").getAsString();
        TripsFixture.call(account, "PUT", "passengers/" + egoId, "{\"passenger\":{\"birthdate\":\"1990-05-04\"}}");
        JsonObject search = TripsFixture.call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "T10:00\","
                + (withReturn ? "\"return_date\":\"" + LocalDate.now().plusDays(12) + "T10:00\"," : "")
                + "\"passengers\":[{\"id\":\"" + egoId + "\",\"age\":30}]}}");
        String searchId = search.getAsJsonObject("search").get("id").getAsString();
        String folderId = folderOfClass(search, travelClass);
        String inward = withReturn ? ",\"inward_folder_id\":\"" + folderOfClass(TripsFixture.call(account, "GET",
                "search/" + searchId + "/" + folderId, null), travelClass) + "\"" : "";
        // With the cost centre the stand-in's organization asks of its members (others ignore it).
        JsonObject book = TripsFixture.call(account, "POST", "book", "{\"book\":{\"search_id\":\"" + searchId
                + "\",\"outward_folder_id\":\"" + folderId + "\"" + inward + ",\"management_information\":[{\"key\":\"cost_centre\","
                + "\"value\":\"CC123\"}]}}").getAsJsonObject("book");
        String orderId = book.get("order_id").getAsString();
        if (pay) {
            String paymentId = TripsFixture.call(account, "POST", "payments", "{\"payment\":{\"order_id\":\"" + orderId
                    + "\",\"number\":\"4970100000000154\",\"holder\":\"Ana Lopez\",\"cvv_code\":\"123\","
                    + "\"expiration_month\":12,\"expiration_year\":" + (LocalDate.now().getYear() + 2) + "}}")
                    .getAsJsonObject("payment").get("id").getAsString();
            TripsFixture.call(account, "POST", "payments/" + paymentId + "/confirm", "{\"payment\":{\"order_id\":\"" + orderId + "\"}}");
        }
        syncPnrs(account);
        return book.getAsJsonArray("pnr_ids").get(0).getAsString();
    }

    /** The first offer of the travel class under 100.00 among the results. */
    private static String folderOfClass(JsonObject results, String travelClass) {
        for (JsonElement e : results.getAsJsonArray("folders")) {
            JsonObject f = e.getAsJsonObject();
            if (travelClass.equals(f.get("travel_class").getAsString()) && f.get("cents").getAsInt() < 10000) {
                return f.get("id").getAsString();
            }
        }
        return null;
    }

    /** The user's PNRs downloaded into the provider by the app's sync adapter, as after signing in. */
    static void syncPnrs(Account2 account) {
        Bundle extras = new Bundle();
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.defaultSpec().toBits());
        runSync(account, extras);
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.pnrsFullAppSpec().toBits());
        runSync(account, extras);
    }

    /** What the sync framework does with the sync the app last requested: runs the app's sync adapter with its extras. */
    static void runRequestedSync(Account2 account) {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(androidAccount(account), ProviderContract.baseSegment);
        assertTrue("a sync was requested", status != null && status.syncRequests > 0);
        runSync(account, status.syncExtras);
    }

    private static android.accounts.Account androidAccount(Account2 account) {
        return new android.accounts.Account(account.getAccountName(), "com.raldatra");
    }

    private static void runSync(Account2 account, Bundle extras) {
        new SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(androidAccount(account), extras,
                ProviderContract.baseSegment, null, new SyncResult());
    }
}
