/*
 * Checks that a segment push updates the stored real-time status of a booked segment and notifies
 * only a cancellation. The push reaches FcmPushService as the intent FCM would hand it.
 * segmentPush builds such an intent, and disruption reads the stored disruption type back through
 * the content provider. The test first books a trip to get a segment digest, then sends three
 * pushes in turn, checking the store and the notifications after each.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.content.FcmPushService;
import com.raldatra.android.provider.ProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentPushJobTest {

    private static Intent segmentPush(Context context, String json) {
        // The sender must be the server environment's sender id. System.nanoTime makes the message
        // id differ on each call, and type segment carries its JSON in the segment extra.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", EnvironmentProvider.getServerEnvironment(context).senderId)
                .putExtra("google.message_id", "m" + System.nanoTime())
                .putExtra("type", "segment").putExtra("segment", json);
    }

    private static String disruption(Context context, String digest) {
        // Returns the disruption type stored for the digest, or null when no row holds it;
        // try-with-resources closes the cursor.
        try (Cursor c = context.getContentResolver().query(ProviderContract.SegmentsRealTime.segmentsRealTimeUri,
                new String[] {"segment_real_time_disruption_type"}, "segment_real_time_digest = ?", new String[] {digest}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void segmentPushStoresTheRealTimeStatusAndNotifiesACancellation() {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = TripsFixture.signIn();
        TripsFixture.bookTrip(account, true);
        String digest;
        // The first alarmable segment of the booked trip gives the digest the pushes name.
        try (Cursor c = app.getContentResolver().query(ProviderContract.Users.alarmableSegmentsUri(account.getUserId()),
                new String[] {"segment_digest"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            digest = c.getString(0);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FcmPushService service = Robolectric.buildService(FcmPushService.class).create().get();

        // A delay of a segment nobody holds is dropped; the booked segment's delay is stored, without a notification.
        service.handleIntent(segmentPush(service, "{\"digest\":\"unknown\",\"disruption_type\":\"cancellation\"}"));
        // 600000 ms is a ten-minute departure delay.
        service.handleIntent(segmentPush(service, "{\"digest\":\"" + digest + "\",\"disruption_type\":\"delay\",\"departure_delay\":600000}"));
        assertEquals(null, disruption(app, "unknown"));
        assertEquals("delay", disruption(app, digest));
        // No notification follows the delay, so the one counted after the cancellation comes from
        // that push alone.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Its cancellation is stored and notified to the traveller.
        service.handleIntent(segmentPush(service, "{\"digest\":\"" + digest + "\",\"disruption_type\":\"cancellation\"}"));
        assertEquals("cancellation", disruption(app, digest));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TITLE).length() > 0);
    }
}
