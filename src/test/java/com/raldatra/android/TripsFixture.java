/*
 * Builds the shared world the trips tests run in. start resets the accounts singleton, starts
 * StubServer and registers CaptainProvider. call then drives the server's JSON API over OkHttp to
 * search, book and optionally pay. For a signed-in account, bookTrip runs the app's SyncAdapter
 * in-process so the booked PNRs are in the provider when it returns. signIn and the visitor tests
 * call start before any call, and WorkManager is initialised at most once per JVM and then left as
 * is. waitFor pumps the main looper until a condition holds or 20 seconds pass, and button finds a
 * view by its displayed text.
 */
package com.raldatra.android;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SyncResult;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.CaptainProvider;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncAdapter;
import com.raldatra.android.sync.SyncSpec;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Trips tests start from a signed-in user holding a trip booked on the stand-in server (the booking job is tested
 * elsewhere), synced into the provider by the app's own sync adapter.
 */
public final class TripsFixture {
    /**
     * One client serves every call in the JVM, so its connection pool is shared across tests.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Only static helpers; no instances.
     */
    private TripsFixture() {
    }

    /**
     * The stand-in server, the app's clients pointed at it, and the provider; the accounts start as in a new process
     * (the accounts singleton outlives the application between tests in one sandbox).
     */
    static void start() {
        try {
            // getDeclaredField throws if AccountsModule has no field named "instance", and that
            // surfaces here as IllegalStateException rather than a silent skip.
            java.lang.reflect.Field instance = com.raldatra.android.app.AccountsModule.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A static field takes a null target, so the first argument is null and the second
            // clears the value.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The same StubServer.start supplies the base URL that call prefixes to every path.
        StubServer.start();
        // Registered under ProviderContract.baseSegment, the authority the sync adapter is handed
        // in bookTrip, so synced rows and test queries reach the same provider.
        Robolectric.setupContentProvider(CaptainProvider.class, ProviderContract.baseSegment);
    }

    /**
     * WorkManager as the app's startup initializer (manifest) sets it going, once a JVM. The process is named after
     * the package, as on a device: WorkManager runs work only in the default process.
     */
    static void startWorkManager() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the application info and Robolectric's shadow get the package name before
        // initWorkManager runs. A WorkManager already initialised by an earlier test is not
        // rebuilt, so the name must be right before the first initialisation.
        app.getApplicationInfo().processName = app.getPackageName();
        ShadowApplication.setProcessName(app.getPackageName());
        initWorkManager();
    }

    /**
     * WorkManager as its start-up provider initialises it on a device (aapt v1 merges no library manifest, and
     * Robolectric runs none); it stays initialised for the rest of the JVM's tests.
     */
    public static void initWorkManager() {
        // The null check keeps the second and later tests from initialising twice, which
        // WorkManager.initialize rejects with an exception.
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
    }

    /**
     * start runs first so the sign-in goes through a fresh accounts module against a running
     * server.
     */
    static Account2 signIn() {
        start();
        return SignedInUser.signIn();
    }

    /**
     * A null account sends no Authorization header and acts as a visitor; otherwise the token goes
     * in as Token token="…". A null json gives no body, which OkHttp allows for GET but not POST,
     * so POST callers must pass a body. Any non-2xx answer fails the test with path, code and body
     * in the message. An empty body returns an empty JsonObject, and an IOException becomes
     * IllegalStateException.
     */
    static JsonObject call(Account2 account, String method, String path, String json) {
        // For example, path "pnrs" becomes the base URL followed by api/v5_1/pnrs.
        Request.Builder request = new Request.Builder().url(StubServer.start() + "api/v5_1/" + path)
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
        if (account != null) {
            request.header("Authorization", "Token token=\"" + account.getAuthToken() + "\"");
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String body = response.body().string();
            assertTrue(path + " -> " + response.code() + " " + body, response.isSuccessful());
            // getAsJsonObject throws if the body parses to an array or a primitive, so only object
            // answers are supported.
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Books the first journey ten days ahead for the account (a visitor's when null; paid when asked), syncs the
     * account's PNRs; returns the "book" answer.
     */
    static JsonObject bookTrip(Account2 account, boolean pay) {
        // Uses the default pair of station ids, passed on unchanged to the search.
        return bookTrip(account, pay, "4916", "4718");
    }

    /** The same, between two stations of the stand-in server's list. */
    static JsonObject bookTrip(Account2 account, boolean pay, String fromStationId, String toStationId) {
        // Appending T10:00 to the date ten days on gives the yyyy-MM-ddTHH:mm form the next
        // overload takes.
        return bookTrip(account, pay, fromStationId, toStationId, LocalDate.now().plusDays(10) + "T10:00");
    }

    /** The same, on the first train from this local date and time (yyyy-MM-ddTHH:mm) on. */
    static JsonObject bookTrip(Account2 account, boolean pay, String fromStationId, String toStationId, String departure) {
        // The user's own passenger (the account holder) travels; a visitor names a passenger of the booking.
        String passengerId = "p1";
        // For an account, its passenger flagged is_ego is used. If none is flagged, "p1" stays; if
        // several are, the last one wins.
        if (account != null) {
            for (JsonElement e : call(account, "GET", "user", null).getAsJsonArray("passengers")) {
                if (e.getAsJsonObject().get("is_ego").getAsBoolean()) {
                    passengerId = e.getAsJsonObject().get("id").getAsString();
                }
            }
        }
        // The JSON is built by concatenation, so station ids and departure must hold no quotes or
        // backslashes.
        JsonObject search = call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\"" + fromStationId + "\","
                + "\"arrival_station_id\":\"" + toStationId + "\",\"departure_date\":\"" + departure + "\","
                + "\"passengers\":[{\"id\":\"" + passengerId + "\"}]}}");
        // The first folder of the answer is booked; an empty folders array makes get(0) throw.
        JsonElement folder = search.getAsJsonArray("folders").get(0);
        JsonObject book = call(account, "POST", "book", "{\"book\":{\"search_id\":\""
                + search.getAsJsonObject("search").get("id").getAsString() + "\",\"outward_folder_id\":\""
                + folder.getAsJsonObject().get("id").getAsString() + "\",\"user\":{\"email\":\"visitor@example.org\"},"
                + "\"passengers\":[{\"id\":\"" + passengerId + "\",\"first_name\":\"Ana\",\"last_name\":\"Lopez\"}]}}").getAsJsonObject("book");
        // Paying takes two calls: create a payment for the order, then confirm it by its id. The
        // expiry year is two years past the current one, so it is always in the future.
        if (pay) {
            String orderId = book.get("order_id").getAsString();
            String paymentId = call(account, "POST", "payments", "{\"payment\":{\"order_id\":\"" + orderId
                    + "\",\"number\":\"4970100000000154\",\"holder\":\"Ana Lopez\",\"cvv_code\":\"123\","
                    + "\"expiration_month\":12,\"expiration_year\":" + (LocalDate.now().getYear() + 2) + "}}")
                    .getAsJsonObject("payment").get("id").getAsString();
            call(account, "POST", "payments/" + paymentId + "/confirm", "{\"payment\":{\"order_id\":\"" + orderId + "\"}}");
        }
        // A visitor has no Android account to sync, so the booking answer is returned at once.
        if (account == null) {
            return book;
        }
        Bundle extras = new Bundle();
        // The PNR spec is packed into an int with toBits and put in the extras the adapter
        // receives.
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.pnrsFullAppSpec().toBits());
        // onPerformSync runs synchronously on the test thread with no provider client and a fresh
        // SyncResult that nobody reads. The account type "com.raldatra" matches the type the
        // account tests list.
        new SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(new android.accounts.Account(
                account.getAccountName(), "com.raldatra"), extras, ProviderContract.baseSegment, null, new SyncResult());
        return book;
    }

    /** Runs the main looper until the condition holds (loaders and server calls answer on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // nanoTime is monotonic, so clock changes cannot shorten or stretch the 20-second limit.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // The condition is checked before any idling, so an already-true condition returns at
        // once. A timeout is raised only after a failed check past the deadline.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs what is queued on the main looper. The short sleep lets other threads
            // post their answers before the next round.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The trip screen's button with this text (the folders' own buttons are built in code). */
    static android.view.View button(android.app.Activity screen, int text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, views whose text matches the resolved string are collected
        // from the whole window.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), android.view.View.FIND_VIEWS_WITH_TEXT);
        // No match fails with the string as the message; with several matches the first one found
        // is returned.
        assertTrue(screen.getString(text), !found.isEmpty());
        return found.get(0);
    }
}
