/*
 * Drives a whole booking against the local test server, then runs the app's sync adapter the way
 * the system would. Requests go straight over OkHttp with the signed-in account's token. The
 * adapter is then fed the extras of the periodic sync registered for the account. The test checks
 * the provider rows, the account's first sync state and the SyncResult, and signing out after each
 * test resets the shared accounts state.
 */
package com.raldatra.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A sync run for a signed-in account: the periodic request the account schedules downloads the user and the PNR of a
 * trip booked on the stand-in server into CaptainProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    /**
     * Posts JSON to a v5_1 API path under the base URL that StubServer.start() returns, with the
     * account's token in the Authorization header, and parses the body as a JSON object.
     * Try-with-resources closes the response even if parsing throws.
     */
    private static JsonObject post(Account2 account, String path, String json) throws Exception {
        Request request = new Request.Builder().url(StubServer.start() + "api/v5_1/" + path)
                .header("Authorization", "Token token=\"" + account.getAuthToken() + "\"")
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Runs after every test, so the next one does not inherit this test's signed-in account.
     */
    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void thePeriodicSyncOfANewAccountDownloadsTheUserAndItsPaidTrip() throws Exception {
        CaptainApplication app = (CaptainApplication) RuntimeEnvironment.getApplication();
        Account2 account = SignedInUser.signIn();
        // The departure date is ten days from today, so the search always asks for a future trip.
        // The search id and first folder id from the response feed the booking below.
        JsonObject search = post(account, "search", "{\"search\":{\"departure_station_id\":\"4916\",\"arrival_station_id\":"
                + "\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "T10:00\",\"passengers\":[{\"id\":\"p1\"}]}}");
        String orderId = post(account, "book", "{\"book\":{\"search_id\":\"" + search.getAsJsonObject("search").get("id").getAsString()
                + "\",\"outward_folder_id\":\"" + search.getAsJsonArray("folders").get(0).getAsJsonObject().get("id").getAsString()
                + "\",\"passengers\":[{\"id\":\"p1\",\"first_name\":\"Ana\",\"last_name\":\"Lopez\"}]}}")
                .getAsJsonObject("book").get("order_id").getAsString();
        // The expiry year is two years past the current one, so the card is not expired whenever
        // the test runs. The returned payment id is then confirmed for the same order.
        String paymentId = post(account, "payments", "{\"payment\":{\"order_id\":\"" + orderId + "\",\"number\":\"4970100000000154\","
                + "\"holder\":\"Ana Lopez\",\"cvv_code\":\"123\",\"expiration_month\":12,\"expiration_year\":"
                + (LocalDate.now().getYear() + 2) + "}}").getAsJsonObject("payment").get("id").getAsString();
        post(account, "payments/" + paymentId + "/confirm", "{\"payment\":{\"order_id\":\"" + orderId + "\"}}");
        // The system account pairs the signed-in account name with the type com.raldatra. Its
        // periodic sync is looked up under ProviderContract.baseSegment.
        Account system = new Account(account.getAccountName(), "com.raldatra");
        PeriodicSync periodic = ContentResolver.getPeriodicSyncs(system, ProviderContract.baseSegment).get(0);

        SyncResult result = new SyncResult();
        // onPerformSync is called directly with the periodic extras, the authority and a null
        // provider client, and it records any problems in result.
        new SyncAdapter(app).onPerformSync(system, periodic.extras, ProviderContract.baseSegment, null, result);

        try (Cursor user = app.getContentResolver().query(ProviderContract.Users.forId(account.getUserId()),
                new String[]{"user_first_name", "user_email"}, null, null, null)) {
            user.moveToFirst();
            // Ana is the first name SignedInUser signs up with, and the user's e-mail must equal
            // the account name.
            assertEquals("Ana", user.getString(0));
            assertEquals(account.getAccountName(), user.getString(1));
        }
        try (Cursor pnrs = app.getContentResolver().query(ProviderContract.Pnrs.pnrsUri, null, null, null, null)) {
            assertEquals(1, pnrs.getCount());
        }
        assertEquals(FirstSyncState.SUCCEED, account.getFirstSyncState());
        // result.toString() is the failure message, so a failing run shows what the sync recorded.
        assertFalse(result.toString(), result.hasError());
    }
}
