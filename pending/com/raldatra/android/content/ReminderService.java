/*
 * Intent service that, for a trip Uri, reads that trip's segment rows sorted by departure, posts a
 * notification tagged with the pnr, and, when the signed-in user is one of the passengers, hands a
 * ReminderData to sendToWear. Every intent first refreshes ReminderManager, even one without data.
 * The cursor helpers save the cursor position, move it, and restore it, so they can run in any
 * order on the one segments cursor. A reference-counted partial wake lock is held from onCreate
 * until onDestroy. client and pendingReminder are package-visible fields set by sendToWear.
 */
package com.raldatra.android.content;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.as;
import android.support.v4.app.at;
import android.support.v4.app.co;

import com.raldatra.android.PnrDetailsActivity;
import com.raldatra.android.R;
import com.raldatra.android.accounts.UserAccount;
import com.raldatra.android.core.NotificationSender;
import com.raldatra.android.core.NotificationSenderFactory;
import com.raldatra.android.core.ReminderManager;
import com.raldatra.android.core.TaggedIntentService;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorFields;
import com.raldatra.android.database.Cursors;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.JourneyType;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.ReservationState;
import com.raldatra.android.provider.PassengerUris;
import com.raldatra.android.provider.TravelDocumentUris;
import com.raldatra.android.provider.TripUris;
import com.raldatra.android.text.HtmlText;
import com.raldatra.android.text.LabelComparator;
import com.raldatra.android.text.ResourceFormatter;
import com.raldatra.android.util.ApiValues;
import com.raldatra.android.util.Clock;
import com.raldatra.android.util.Clocks;
import com.raldatra.android.util.Logs;
import com.raldatra.android.util.TextHelper;
import com.raldatra.android.util.TimeFormatter;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.wearable.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ReminderService extends TaggedIntentService {

    static final String TAG = Logs.tagFor(ReminderService.class);

    private final n connectionCallbacks = new ReminderConnectionCallbacks(this);
    private final m connectionFailedListener = new ReminderConnectionFailedListener(this);

    private PowerManager.WakeLock wakeLock;

    k client;
    ReminderData pendingReminder;

    public static Intent reminderIntent(Context context, String pnrId) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setData(TripUris.uriFor(pnrId));
        return intent;
    }

    public ReminderService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created and acquired once per service instance; the matching release is in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.setReferenceCounted(true);
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        // Reference counting is on, so this single release balances the single acquire in
        // onCreate.
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ReminderManager.getInstance(this).refresh();

        Uri data = intent.getData();
        if (data != null) {
            // tripIdFrom takes back the id that reminderIntent put into the data Uri through
            // TripUris.uriFor.
            showReminder(this, TripUris.tripIdFrom(data));
        }
    }

    private void showReminder(Context context, String pnrId) {
        UserAccount account = currentAccount();
        // With no signed-in account, accountName is null and goes on to
        // PassengerUris.passengersUri as null.
        String accountName = account != null ? account.getName() : null;

        notifyReminder(context, NotificationSenderFactory.create(context), Clocks.system(), pnrId, accountName);
    }

    @TargetApi(19)
    void notifyReminder(Context context, NotificationSender sender, Clock clock, String pnrId, String accountName) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(TripUris.segmentsUri(pnrId), SegmentQuery.PROJECTION, null,
                    null, "segment_departure_date ASC, segment_digest ASC, segment_car ASC, segment_seat ASC");
            if (!Cursors.hasRows(cursor)) {
                return;
            }

            long departureDate = cursor.getLong(0);
            // no reminder for a departure already in the past
            if (departureDate < clock.now()) {
                return;
            }

            // Column 19 holds the pnr, used as the notification tag and for the dismiss intent.
            String pnr = cursor.getString(19);

            String title = title(context, cursor);
            // findReminder runs its own queries and walks this cursor, but it puts the cursor back
            // where it found it, so the helpers below are not affected.
            ReminderData reminder = findReminder(context, cursor, accountName);
            Bundle extras = new Bundle();
            // The departure date is still passed to the builder, but this extra keeps the time
            // from being shown.
            extras.putBoolean("android.showWhen", false);
            String text = contentText(context, cursor);
            PendingIntent contentIntent = pnrPendingIntent(context, cursor);
            PendingIntent deleteIntent = dismissPendingIntent(context, pnr);
            // The big text is HTML with <br /> line breaks, so it is passed through
            // HtmlText.fromHtml before use.
            String bigText = bigText(context, cursor);
            sender.notify(pnr, 0x666, new as(new at(context)
                    .a(true)
                    .a(extras)
                    .a(departureDate)
                    .c(1)
                    .b(3)
                    .a(Color.GREEN, 750, 5000)
                    .a(R.drawable.ic_status_capitaine)
                    .c(title)
                    .a(title)
                    .b(text)
                    .a(contentIntent)
                    .b(deleteIntent))
                    .a(HtmlText.fromHtml(bigText))
                    .a());

            // Null when the account has no passenger row or no segment row names the user; only
            // the phone notification is posted then.
            if (reminder != null) {
                sendToWear(reminder);
            }
        } finally {
            // Runs on the early returns too, so the segments cursor is closed on every path.
            Cursors.close(cursor);
        }
    }

    // builds the watch reminder for the first passenger who is the signed-in user
    private static ReminderData findReminder(Context context, Cursor reservation, String accountName) {
        String userFirstName;
        String userLastName;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(PassengerUris.passengersUri(accountName),
                    PassengerQuery.PROJECTION, null, null, null);
            // With no passenger rows for the account, no watch reminder is built.
            if (!Cursors.hasRows(cursor)) {
                return null;
            }

            // Only the first passenger row of the account supplies the user's name.
            userFirstName = cursor.getString(0);
            userLastName = cursor.getString(1);
        } finally {
            Cursors.close(cursor);
        }

        Passenger passenger = new Passenger();
        // Rewinding to -1 makes the first moveToNext land on row 0; previousPos is restored after
        // the loop.
        int previousPos = reservation.getPosition();
        reservation.moveToPosition(-1);
        ReminderData reminder = null;
        while (reservation.moveToNext()) {
            passenger.firstName = reservation.getString(16);
            passenger.lastName = reservation.getString(17);

            // Rows whose name does not match the user are skipped, so a reservation for other
            // people only yields a null result.
            if (!passenger.isUser(userFirstName, userLastName)) {
                continue;
            }

            passenger.id = reservation.getString(15);

            reminder = new ReminderData();

            String route = TripUris.routeLabel(
                    reservation.getString(8),
                    reservation.getString(9),
                    Carrier.getLabel(context, Carrier.fromCursor(reservation, 10)));
            // Same time formatting as the first line of bigText: mode 1 with columns 0 and 1.
            String date = TimeFormatter.format(context, 1, reservation.getLong(0), reservation.getInt(1));
            String passengers = TripUris.passengersLabel(context,
                    reservation.getString(13),
                    ReservationState.fromCursor(reservation, 14),
                    Arrays.asList(CursorFields.getInteger(reservation, 11)),
                    Arrays.asList(Arrays.asList(CursorFields.getInteger(reservation, 12))));
            // Column 3 is used when it is not null, else column 2; columns 7 and 6 for the arrival
            // follow the same rule, as in title.
            String departureStationName = reservation.getString(!reservation.isNull(3) ? 3 : 2);
            String arrivalStationName = reservation.getString(!reservation.isNull(7) ? 7 : 6);
            reminder.pnrId = reservation.getString(19);
            reminder.reservationId = reservation.getString(18);
            reminder.departureName = departureStationName;
            reminder.arrivalName = arrivalStationName;
            reminder.timeText = date;
            reminder.timestamp = reservation.getLong(0);
            reminder.routeLabel = route;
            reminder.passengers = TextHelper.sanitize(passengers);

            String reservationId = reservation.getString(18);
            // The selection arguments fill the type placeholder, and the sort order decides which
            // document is tried first.
            Cursor travelDocumentCursor = context.getContentResolver().query(
                    TravelDocumentUris.documentsUri(reservationId, passenger.id), TravelDocumentQuery.PROJECTION,
                    "travel_document_type = ?", TravelDocumentQuery.SELECTION_ARGS, TravelDocumentQuery.SORT_ORDER);
            Direction direction = Direction.fromCursor(reservation, 20);
            if (Cursors.hasRows(travelDocumentCursor)) {
                do {
                    JourneyType type = JourneyType.fromCursor(travelDocumentCursor, 1);
                    // A round-trip document fits either direction; an outward or inward one only
                    // fits a segment with the same direction. For example, on an INWARD segment
                    // with documents OUTWARD then ROUND_TRIP, the second one is taken.
                    if (type == JourneyType.ROUND_TRIP
                            || (type == JourneyType.OUTWARD && direction == Direction.OUTWARD)
                            || (type == JourneyType.INWARD && direction == Direction.INWARD)) {
                        reminder.travelDocument = travelDocumentCursor.getString(2);
                        break;
                    }
                } while (travelDocumentCursor.moveToNext());
            }
            // Closed whether or not it had rows; travelDocument stays unset when nothing matched.
            Cursors.close(travelDocumentCursor);

            // Only the first matching passenger row produces a reminder.
            break;
        }
        reservation.moveToPosition(previousPos);

        return reminder;
    }

    /**
     * The client is built once per service instance and reused on later calls; pendingReminder is
     * overwritten, so only the latest reminder is held.
     */
    private void sendToWear(ReminderData reminder) {
        if (client == null) {
            client = new l(this)
                    .a(s.f)
                    .a(connectionCallbacks)
                    .a(connectionFailedListener)
                    .b();
        }
        pendingReminder = reminder;
        client.a();
    }

    private static String title(Context context, Cursor cursor) {
        int previousPos = cursor.getPosition();
        cursor.moveToFirst();
        // columns 3 and 7 are used when set, else 2 and 6
        final int from = cursor.isNull(3) ? 2 : 3;
        final int to = !cursor.isNull(7) ? 7 : 6;
        // Both names come from the first row, so the title names the earliest departure's
        // stations.
        String result = ResourceFormatter.format(context, R.string.ui_android_reminders_title)
                .with("departure", cursor.getString(from))
                .with("arrival", cursor.getString(to))
                .build();
        cursor.moveToPosition(previousPos);
        return result;
    }

    /**
     * The short text is the outward form of details, a passengers label built from every row's car
     * and seat.
     */
    private static String contentText(Context context, Cursor cursor) {
        return outwardDetails(context, cursor);
    }

    /**
     * The request code is taken from the pnr id, so each pnr has its own PendingIntent slot and
     * update current refreshes only that pnr's extras.
     */
    private static PendingIntent pnrPendingIntent(Context context, Cursor cursor) {
        int previousPos = cursor.getPosition();
        cursor.moveToFirst();
        String reservationId = cursor.getString(18);
        // Read from the first row; its hashCode becomes the request code described above.
        String pnrId = cursor.getString(19);
        PendingIntent result = co.a(context)
                .a(PnrDetailsActivity.class)
                .a(PnrDetailsActivity.createIntent(context, Arrays.asList("notification", "phone"),
                        reservationId, pnrId))
                .a(pnrId.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        cursor.moveToPosition(previousPos);
        return result;
    }

    /**
     * This also takes the request code from the pnr id, so dismiss intents for different pnrs keep
     * separate slots.
     */
    private static PendingIntent dismissPendingIntent(Context context, String pnrId) {
        // The intent starts ReminderActionsService with the dismiss action and this pnr as its
        // notification id extra.
        return PendingIntent.getService(context, pnrId.hashCode(), ReminderActionsService.dismissIntent(context, pnrId),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds up to five HTML lines: departure time and station (column 2 only), arrival time and
     * station (column 6), the route with an optional warning, passengers, then the return summary
     * from details.
     */
    private static String bigText(Context context, Cursor cursor) {
        int previousPos = cursor.getPosition();
        cursor.moveToFirst();

        StringBuilder result = new StringBuilder();
        result.append(TimeFormatter.format(context, 1, cursor.getLong(0), cursor.getInt(1)));
        result.append(' ');
        result.append(cursor.getString(2));
        result.append("<br />");
        result.append(TimeFormatter.format(context, 1, cursor.getLong(4), cursor.getInt(5)));
        result.append(' ');
        result.append(cursor.getString(6));
        result.append("<br />");
        result.append(TripUris.routeLabel(
                cursor.getString(8),
                cursor.getString(9),
                Carrier.getLabel(context, Carrier.fromCursor(cursor, 10))));
        // When column 21 is flagged, the warning string is appended to the route line.
        if (CursorFields.hasFlag(cursor, 21)) {
            result.append(" - ");
            result.append(context.getString(R.string.ui_android_pnr_classicWarningNotif));
        }
        result.append("<br />");
        result.append(passengersText(context, cursor));
        result.append("<br />");
        result.append(returnDetails(context, cursor));
        cursor.moveToPosition(previousPos);
        return result.toString();
    }

    private static CharSequence passengersText(Context context, Cursor reservation) {
        int previousPos = reservation.getPosition();
        reservation.moveToPosition(-1);

        // Takes column 16, the first name, from every row, and the plural count is the size of
        // that list.
        final List<String> passengers = CursorColumns.forCursor(reservation).column(16);
        CharSequence result = ResourceFormatter.format(
                context, R.plurals.ui_android_reminders_passengers, passengers.size())
                .with("passenger", LabelComparator.join(context, passengers))
                .toCharSequence();
        reservation.moveToPosition(previousPos);
        return result;
    }

    private static String outwardDetails(Context context, Cursor cursor) {
        return details(context, cursor, true);
    }

    private static String returnDetails(Context context, Cursor cursor) {
        return details(context, cursor, false);
    }

    /**
     * Collapses every row into runs of seats per car. For rows car 5 seat 12, car 5 seat 13, car 7
     * seat 40 it gives cars [5, 7] and seats [[12, 13], [40]]; rows with cars 5, 7, 5 give three
     * runs, because only the last car is compared.
     */
    private static String details(Context context, Cursor cursor, boolean outward) {
        String pnrId = null;
        int previousPos = cursor.getPosition();
        cursor.moveToPosition(-1);

        final LinkedList<Integer> cars = new LinkedList<>();
        final LinkedList<List<Integer>> seats = new LinkedList<>();
        ReservationState reservationState = null;

        while (cursor.moveToNext()) {
            if (pnrId == null) {
                // The pnr id and the reservation state come from the first row only.
                pnrId = cursor.getString(13);
            }
            if (reservationState == null) {
                reservationState = ReservationState.fromCursor(cursor, 14);
            }
            Integer car = CursorFields.getInteger(cursor, 11);
            Integer seat = CursorFields.getInteger(cursor, 12);
            // consecutive rows with the same car share one seat list
            if (cars.isEmpty() || !ApiValues.areEqual(car, cars.getLast())) {
                cars.add(car);
                seats.add(new ArrayList<Integer>());
            }
            seats.getLast().add(seat);
        }

        // The outward form uses passengersLabel; the return form uses passengersSummary with
        // false. Both results are passed through TextHelper.sanitize.
        String result = TextHelper.sanitize(outward
                ? TripUris.passengersLabel(context, pnrId, reservationState, cars, seats)
                : TripUris.passengersSummary(context, pnrId, reservationState, cars, seats, false));
        cursor.moveToPosition(previousPos);
        return result;
    }

}
