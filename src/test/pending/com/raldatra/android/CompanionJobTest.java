package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.feature.companion.CompanionScheduler;
import com.raldatra.android.provider.ProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import android.content.SyncResult;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldatra.android.sync.SyncAdapter;
import com.raldatra.android.sync.SyncSpec;

@RunWith(RobolectricTestRunner.class)
public class CompanionJobTest {

    /** A paid trip ten days ahead for the account holder (its own passenger), synced into the provider. */
    private static void bookForTheUser(Account2 account) {
        String ego = null;
        for (JsonElement passenger : TripsFixture.call(account, "GET", "user", null).getAsJsonArray("passengers")) {
            if (passenger.getAsJsonObject().get("is_ego").getAsBoolean()) {
                ego = passenger.getAsJsonObject().get("id").getAsString();
            }
        }
        JsonObject search = TripsFixture.call(account, "POST", "search", "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "T10:00\","
                + "\"passengers\":[{\"id\":\"" + ego + "\"}]}}");
        JsonObject book = TripsFixture.call(account, "POST", "book", "{\"book\":{\"search_id\":\""
                + search.getAsJsonObject("search").get("id").getAsString() + "\",\"outward_folder_id\":\""
                + search.getAsJsonArray("folders").get(0).getAsJsonObject().get("id").getAsString() + "\","
                + "\"passengers\":[{\"id\":\"" + ego + "\",\"first_name\":\"Ana\",\"last_name\":\"Lopez\"}]}}")
                .getAsJsonObject("book");
        String orderId = book.get("order_id").getAsString();
        String paymentId = TripsFixture.call(account, "POST", "payments", "{\"payment\":{\"order_id\":\"" + orderId
                + "\",\"number\":\"4970100000000154\",\"holder\":\"Ana Lopez\",\"cvv_code\":\"123\","
                + "\"expiration_month\":12,\"expiration_year\":" + (LocalDate.now().getYear() + 2) + "}}")
                .getAsJsonObject("payment").get("id").getAsString();
        TripsFixture.call(account, "POST", "payments/" + paymentId + "/confirm", "{\"payment\":{\"order_id\":\"" + orderId + "\"}}");
        Bundle extras = new Bundle();
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.pnrsFullAppSpec().toBits());
        new SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(new android.accounts.Account(
                account.getAccountName(), "com.raldatra"), extras, ProviderContract.baseSegment, null, new SyncResult());
    }

    private static boolean updateFinished(Context context) {
        try {
            return WorkManager.getInstance(context).getWorkInfosForUniqueWork("update_planed_notification").get()
                    .get(0).getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void boardingNotificationShowsForTheUpcomingTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager as its startup initializer (manifest) sets it going.
        WorkManager.initialize(app, new Configuration.Builder().build());
        Account2 account = TripsFixture.signIn();
        bookForTheUser(account);

        long departure;
        try (Cursor cursor = app.getContentResolver().query(ProviderContract.Users.alarmableSegmentsUri(account.getUserId()),
                new String[] {"segment_departure_date"}, null, null, "segment_departure_date")) {
            assertTrue(cursor.moveToFirst());
            departure = cursor.getLong(0);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Half an hour before departure: no companion yet.
        CompanionScheduler.INSTANCE.schedulePlannedUpdate(account.getUserId(), true, departure - 30 * 60_000L);
        TripsFixture.waitFor("the first update", () -> updateFinished(app));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Ten minutes before departure: the boarding notification.
        CompanionScheduler.INSTANCE.schedulePlannedUpdate(account.getUserId(), true, departure - 10 * 60_000L);
        TripsFixture.waitFor("the boarding notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());

    }
}
