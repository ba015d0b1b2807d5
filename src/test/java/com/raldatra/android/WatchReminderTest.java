/*
 * Covers the watch's trip reminders. WearableListenerService turns a data item on a show-reminder
 * path into a notification tagged with the path's last segment. That notification carries
 * display-barcode and open-on-phone wearable actions and a dismiss delete intent. BarcodeActivity
 * draws the barcode encoded in a base64 data URI, picking the format from its MIME type, and the
 * tests decode the drawn bitmap back with ZXing. ReminderActionsService and the phone listener
 * carry an open request through to PnrDetailsActivity. The helpers build reminder items and data
 * URIs and render and decode the barcode view.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.wearable.DataMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raldatra.android.e.ContextProvider;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WatchReminderTest {

    /**
     * The last path segment, R42, is the tag the notification is looked up by.
     */
    private static final Uri REMINDER = Uri.parse("wear://phone-node/show-reminder/R42");

    private static String dataUri(String mimeType, String text) {
        // NO_WRAP keeps the base64 on one line. For example, dataUri("text/plain", "X") gives
        // data:text/plain;base64,WA==.
        return "data:" + mimeType + ";base64," + Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static DataMap reminder(String barcode) {
        // Every reminder in these tests carries the same fields; a null barcode leaves the aztec
        // key set to null.
        DataMap map = new DataMap();
        map.putString("arg:pnrId", "PNR7");
        map.putString("arg:folderId", "F3");
        map.putString("arg:aztecDataUri", barcode);
        map.putString("arg:departureStationName", "Paris");
        map.putString("arg:arrivalStationName", "Lyon");
        map.putString("arg:departureTime", "08:15");
        map.putString("arg:trainName", "Train 6603");
        map.putString("arg:seatDescription", "Coach 12, seat 45");
        map.putLong("arg:departureWhen", 1765000000000L);
        return map;
    }

    private static Result decode(ImageView view) throws Exception {
        // Assumes a BitmapDrawable: any other drawable fails the cast, and a missing one throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels become luminance, then a black-and-white matrix. MultiFormatReader tries
        // every format it knows and throws NotFoundException when none decodes.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    private static ImageView showBarcode(Intent intent) {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.barcode);
        // Gives the view a 240 by 200 size, since no real layout pass runs.
        view.layout(0, 0, 240, 200);
        return view;
    }

    @Test
    public void reminderShowsWithItsActionsOpensTheBarcodeAndIsDismissed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WearableListenerService listener = Robolectric.buildService(WearableListenerService.class).create().get();
        listener.onDataEventChanged(REMINDER, reminder(dataUri("text/vnd.ct.aztec", "TICKET-PNR7-F3")));
        // A later reminder for another trip leaves this one's actions as they were.
        DataMap later = reminder(dataUri("text/vnd.ct.aztec", "TICKET-PNR8-F4"));
        // The later reminder gets its own ids and tag, R43, so any change to R42's actions would
        // show as PNR8 or F4 below.
        later.putString("arg:pnrId", "PNR8");
        later.putString("arg:folderId", "F4");
        listener.onDataEventChanged(Uri.parse("wear://phone-node/show-reminder/R43"), later);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by tag R42 and the fixed id 51966.
        Notification notification = shadowOf(manager).getNotification("R42", 51966);
        assertNotNull(notification);
        // The title joins the stations with a hyphen; the text starts with the departure time, a
        // newline, then the train name.
        assertEquals("Paris-Lyon", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Departs at 08:15\nTrain 6603"));

        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(notification).getActions();
        // Order matters: the barcode action is first and open on phone second.
        assertEquals(2, actions.size());
        assertEquals(app.getString(R.string.display_barcode), actions.get(0).getTitle().toString());
        assertEquals(app.getString(R.string.open_on_phone), actions.get(1).getTitle().toString());

        // "Display barcode" draws the ticket's barcode full screen.
        Intent barcode = shadowOf(actions.get(0).getActionIntent()).getSavedIntent();
        Result drawn = decode(showBarcode(barcode));
        // The aztec MIME type must yield an AZTEC code whose decoded text is exactly the encoded
        // ticket text.
        assertEquals(com.google.zxing.BarcodeFormat.AZTEC, drawn.getBarcodeFormat());
        assertEquals("TICKET-PNR7-F3", drawn.getText());

        // "Open on phone" asks the reminder service to open the trip.
        Intent open = shadowOf(actions.get(1).getActionIntent()).getSavedIntent();
        assertEquals("com.raldatra.android.action.OPEN_REMINDER", open.getAction());
        assertEquals("PNR7", open.getStringExtra("com.raldatra.android.extra.PNR_ID"));
        assertEquals("F3", open.getStringExtra("com.raldatra.android.extra.FOLDER_ID"));

        // Swiping it away dismisses the reminder; the deletion then removes the notification.
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals("com.raldatra.android.action.DISMISS_REMINDER", dismiss.getAction());
        // The dismiss intent names the reminder by its tag, R42.
        assertEquals("R42", dismiss.getStringExtra("com.raldatra.android.extra.NOTIFICATION_ID"));
        // Deleting the item on the same path must cancel the notification.
        listener.onDataEventDeleted(REMINDER, new DataMap());
        assertNull(shadowOf(manager).getNotification("R42", 51966));
    }

    @Test
    public void openOnPhoneOpensTheTripOnThePhoneAndTheWatchConfirmsAFailedRequest() {
        Application app = RuntimeEnvironment.getApplication();
        WearableListenerService listener = Robolectric.buildService(WearableListenerService.class).create().get();
        // With no barcode, the only action is open on phone, so index 0 below is that action.
        listener.onDataEventChanged(REMINDER, reminder(null));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("R42", 51966);
        Intent open = shadowOf(new NotificationCompat.WearableExtender(notification).getActions().get(0).getActionIntent())
                .getSavedIntent();

        // Started by the action; no phone answers under Robolectric, so the watch shows the error and the service stops.
        ServiceController<ReminderActionsService> actions = Robolectric.buildService(ReminderActionsService.class, open)
                .create().startCommand(0, 1);
        // The service stopping itself marks the end of the failed request; the error confirmation
        // is started before this point.
        TripsFixture.waitFor("the error confirmation", () -> shadowOf(actions.get()).isStoppedBySelf());
        // The confirmation screen is built from the app's next started intent, and its error view
        // must be visible.
        Activity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.action_error).getVisibility());

        // The item the service writes for the phone opens the trip there.
        DataMap request = new DataMap();
        request.putString("arg:pnrId", open.getStringExtra("com.raldatra.android.extra.PNR_ID"));
        request.putString("arg:folderId", open.getStringExtra("com.raldatra.android.extra.FOLDER_ID"));
        WatchOpenOnPhoneTest.PhoneListener phone = Robolectric.buildService(WatchOpenOnPhoneTest.PhoneListener.class)
                .create().get();
        // The path comes from ContextProvider.openReminderPath, so it matches what the service
        // writes.
        phone.deliver(Uri.parse("wear://watch-node" + ContextProvider.openReminderPath()), request);
        Intent trip = phone.started[0];
        assertEquals(PnrDetailsActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("PNR7", trip.getStringExtra("com.raldatra.android.extra.PNR_ID"));
        assertEquals("F3", trip.getStringExtra("com.raldatra.android.extra.FOLDER_ID"));

        // Without both ids the phone opens nothing.
        phone.started = null;
        // Dropping folderId alone must leave started null, as reset just above.
        request.remove("arg:folderId");
        phone.deliver(Uri.parse("wear://watch-node" + ContextProvider.openReminderPath()), request);
        assertNull(phone.started);
    }

    @Test
    public void barcodeTypeFollowsTheDataUriMimeType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The MIME type is matched without regard to case, so TEXT/VND.CT.QR still gives a QR
        // code.
        Result qr = decode(showBarcode(BarcodeActivity.createIntent(app, dataUri("TEXT/VND.CT.QR", "QR-TICKET"))));
        assertEquals(com.google.zxing.BarcodeFormat.QR_CODE, qr.getBarcodeFormat());
        assertEquals("QR-TICKET", qr.getText());
        // An unknown MIME type such as text/plain draws nothing.
        assertNull(showBarcode(BarcodeActivity.createIntent(app, dataUri("text/plain", "X"))).getDrawable());
    }

    @Test
    public void reminderWithoutBarcodeOrIdOffersLess() {
        Application app = RuntimeEnvironment.getApplication();
        WearableListenerService listener = Robolectric.buildService(WearableListenerService.class).create().get();
        // A show-reminder path with no id segment, and a path of another kind, must both produce
        // no notification.
        listener.onDataEventChanged(Uri.parse("wear://phone-node/show-reminder"), reminder(null));
        listener.onDataEventChanged(Uri.parse("wear://phone-node/other/R1"), reminder(null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        listener.onDataEventChanged(Uri.parse("wear://phone-node/show-reminder/R43"), reminder(null));
        Notification notification = shadowOf(manager).getNotification("R43", 51966);
        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(notification).getActions();
        // Without a barcode, only the open-on-phone action is offered.
        assertEquals(1, actions.size());
        assertEquals(app.getString(R.string.open_on_phone), actions.get(0).getTitle().toString());
    }
}
