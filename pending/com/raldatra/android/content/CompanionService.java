/*
 * Keeps the companion notifications, their wake-up alarm and their geofences in step with what the
 * companion modelers compute for one user. Callers build an intent with one of the static create
 * methods. onHandleIntent reads the user id into a field, dispatches on the action to one handler,
 * and marks the intent complete at the end. Notification state is a map from notification id to
 * CompanionState, stored as JSON in the session store; it is loaded at the start of a pass and
 * saved at its end, so a dismissal recorded by handleDeleteNotification carries into later update
 * passes. Shown and dismissed notifications are also reported to CompanionSenderService through
 * tracked service starts.
 */
package com.raldatra.android.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldatra.android.accounts.AccountSession;
import com.raldatra.android.companion.CompanionAlarmModeler;
import com.raldatra.android.companion.CompanionGeofencesModeler;
import com.raldatra.android.companion.CompanionNotification;
import com.raldatra.android.companion.CompanionNotificationsModeler;
import com.raldatra.android.companion.CompanionState;
import com.raldatra.android.error.NonFatalException;
import com.raldatra.android.platform.AlarmScheduler;
import com.raldatra.android.platform.AlarmSchedulers;
import com.raldatra.android.platform.AppIndexer;
import com.raldatra.android.platform.BaseIntentService;
import com.raldatra.android.platform.Notifier;
import com.raldatra.android.platform.Notifiers;
import com.raldatra.android.platform.SessionStore;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.Permissions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This service handles all updates to the companion notifications, alarms and geofences. The following methods
 * are available:
 * <ul>
 *     <li>{@link #createUpdateNotificationsIntent} updates all companion notifications.</li>
 * </ul>
 */
public class CompanionService extends BaseIntentService {

    private static final String TAG = Logger.makeTag("CompanionService");
    /**
     * Used only to format the next alarm time in the debug log of handleUpdateAlarms.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);

    // ----- Intents -----
    private static final String CATEGORY_COMPANION = "com.raldatra.android.category.COMPANION";
    /**
     * The static builders always set the user id; the notification id is read only when handling a
     * delete.
     */
    private static final String EXTRA_USER_ID = "com.raldatra.android.extra.USER_ID";
    private static final String EXTRA_NOTIF_ID = "com.raldatra.android.extra.NOTIFICATION_ID";
    private static final String EXTRA_FORCE_ALERT = "com.raldatra.android.extra.FORCE_ALERT";
    private static final String EXTRA_FORCE_GEOFENCE = "com.raldatra.android.extra.FORCE_GEOFENCE";
    /**
     * Optional time in epoch milliseconds handed to the modelers; getAtTimeHint falls back to the
     * current time when it is absent.
     */
    private static final String EXTRA_AT_TIME_HINT = "com.raldatra.android.extra.AT_TIME_HINT";
    private static final String ACTION_DELETE_NOTIFICATION = "com.raldatra.android.action.DELETE_NOTIFICATION";
    private static final String ACTION_UPDATE_NOTIFICATIONS = "com.raldatra.android.action.UPDATE_NOTIFICATIONS";
    private static final String ACTION_UPDATE_GEOFENCES = "com.raldatra.android.action.UPDATE_GEOFENCES";
    private static final String ACTION_UPDATE_ALARMS = "com.raldatra.android.action.UPDATE_ALARMS";

    // ----- Notifications -----
    private static final int NOTIFICATION_ID_COMPANION = -87117812;

    // ----- Preferences -----
    private static final String PROP_COMPANION_STATE = "prefs:companionState";

    /**
     * Set in onCreate; track wraps each outgoing service intent, and complete is called for each
     * handled intent.
     */
    private AppIndexer wakeLocks;
    private Notifier notifications;
    /**
     * Set from each handled intent before dispatch and read by the state helpers and the sender
     * and receiver intent builders, so it refers to the intent currently being handled.
     */
    private String userId;
    /**
     * Kept as a field so that onDestroy can disconnect the client built by the last geofence
     * update.
     */
    private GoogleApiClient googleApiClient;

    /**
     * When handled, this intent cancels the notification whose tag is notificationId and records
     * it as dismissed.
     */
    public static Intent createDeleteNotificationIntent(Context context, String userId, String notificationId) {
        return new Intent(context, CompanionService.class)
                .addCategory(CATEGORY_COMPANION)
                .setAction(ACTION_DELETE_NOTIFICATION)
                .putExtra(EXTRA_NOTIF_ID, notificationId)
                .putExtra(EXTRA_USER_ID, userId);
    }

    public static Intent createUpdateAlarmsIntent(Context context, String userId) {
        return new Intent(context, CompanionService.class)
                .addCategory(CATEGORY_COMPANION)
                .setAction(ACTION_UPDATE_ALARMS)
                .putExtra(EXTRA_USER_ID, userId);
    }

    public static Intent createUpdateGeofencesIntent(Context context, String userId) {
        return new Intent(context, CompanionService.class)
                .addCategory(CATEGORY_COMPANION)
                .setAction(ACTION_UPDATE_GEOFENCES)
                .putExtra(EXTRA_USER_ID, userId);
    }

    /**
     * The two force flags are passed unchanged to CompanionNotificationsModeler; without
     * EXTRA_AT_TIME_HINT, the modeler is given the handling time.
     */
    public static Intent createUpdateNotificationsIntent(
            Context context,
            String userId,
            boolean forceAlert,
            boolean forceGeofence) {

        return new Intent(context, CompanionService.class)
                .addCategory(CATEGORY_COMPANION)
                .setAction(ACTION_UPDATE_NOTIFICATIONS)
                .putExtra(EXTRA_FORCE_ALERT, forceAlert)
                .putExtra(EXTRA_FORCE_GEOFENCE, forceGeofence)
                .putExtra(EXTRA_USER_ID, userId);
    }

    /**
     * Adds atTime so the modelers evaluate at that instant instead of at the moment the intent is
     * handled.
     */
    public static Intent createUpdateNotificationsAtTimeIntent(
            Context context,
            String userId,
            boolean forceAlert,
            boolean forceGeofence,
            long atTime) {
        return createUpdateNotificationsIntent(context, userId, forceAlert, forceGeofence)
                .putExtra(EXTRA_AT_TIME_HINT, atTime);
    }

    public CompanionService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both helpers are created once per service instance and reused for every intent it
        // handles.
        wakeLocks = AppIndexer.getInstance(this);
        notifications = Notifiers.from(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "onHandleIntent(" + intent + ")");

        // A null intent returns before the try block, so complete is not called for it.
        if (intent == null) {
            return;
        }

        userId = intent.getStringExtra(EXTRA_USER_ID);

        final String action = intent.getAction();

        try {
            // A switch on a null action throws NullPointerException; like the unknown-action
            // exception, it still passes through the finally block.
            switch (action) {
                case ACTION_DELETE_NOTIFICATION:
                    handleDeleteNotification(intent);
                    break;
                case ACTION_UPDATE_ALARMS:
                    handleUpdateAlarms(intent);
                    break;
                case ACTION_UPDATE_GEOFENCES:
                    handleUpdateGeofences(intent);
                    break;
                case ACTION_UPDATE_NOTIFICATIONS:
                    handleUpdateNotifications(intent);
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown action: " + action);
            }
        } finally {
            // Runs in finally, so the intent is completed even if a handler throws.
            wakeLocks.complete(intent);
        }
    }

    /**
     * Returns a new empty map when the user is logged out, so handlers can add to it and save it
     * without null checks.
     */
    private Map<String, CompanionState> loadCompanionStates() {
        AccountSession session = getAccountSession(userId);
        if (session.isLoggedIn()) {
            return readCompanionStates(session);
        } else {
            return new HashMap<>();
        }
    }

    /**
     * A missing or empty stored string gives an empty HashMap; otherwise the JSON is parsed with
     * CompanionStateJson into the same map type that saveCompanionStates writes.
     */
    private static Map<String, CompanionState> readCompanionStates(AccountSession session) {
        String message = session.getStore().getString(PROP_COMPANION_STATE);

        if (TextUtils.isEmpty(message)) {
            return new HashMap<>();
        } else {
            return CompanionStateJson.GSON.fromJson(
                message,
                CompanionStateJson.STATES_TYPE);
        }
    }

    /**
     * Writes the whole map as JSON, replacing the previous value; nothing is written when the
     * session has no store.
     */
    private void saveCompanionStates(Map<String, CompanionState> states) {
        AccountSession session = getAccountSession(userId);
        SessionStore store = session.getStore();
        if (store != null) {
            final String message = CompanionStateJson.GSON.toJson(states);
            store.edit().putString(PROP_COMPANION_STATE, message).apply();
        }
    }

    /**
     * Call to cancel all companions' notifications.
     *
     * @param context The context.
     */
    public static void cancelCompanionNotifications(Context context, AccountSession session) {
        // Each companion notification is posted with its id as the tag under the shared
        // NOTIFICATION_ID_COMPANION, so cancelling each stored key clears them all; the stored
        // states are left unchanged.
        final Map<String, CompanionState> states = readCompanionStates(session);
        for (Map.Entry<String, CompanionState> item : states.entrySet()) {
            Notifiers.from(context).cancel(item.getKey(), NOTIFICATION_ID_COMPANION);
        }
    }

    /**
     * Cancels the notification and tells CompanionSenderService it was dismissed. It then records
     * dismissed=true, so that later handleUpdateNotifications passes keep it hidden while the
     * modeler still returns it.
     */
    private void handleDeleteNotification(Intent intent) {
        final String notifId = intent.getStringExtra(EXTRA_NOTIF_ID);

        notifications.cancel(notifId, NOTIFICATION_ID_COMPANION);

        final Intent onDismissSender = CompanionSenderService.createDismissIntent(this, userId, notifId);
        startService(wakeLocks.track(onDismissSender));

        Map<String, CompanionState> allStates = loadCompanionStates();

        CompanionState companionState = allStates.get(notifId);
        // A dismissal for an id with no stored state creates one, so the id is still remembered as
        // dismissed.
        if (companionState == null) {
            companionState = new CompanionState();
            allStates.put(notifId, companionState);
        }
        companionState.setDismissed(true);
        saveCompanionStates(allStates);

        final AccountSession session = getAccountSession(userId);
        // Listeners are told only for a logged-in session; for a logged-out one, the loaded map
        // was empty and only this id was saved.
        if (session.isLoggedIn()) {
            session.getChangeNotifier().notifyChanged();
        }
    }

    /**
     * Reconciles stored states with the modeler output in two passes. For example, with stored {a:
     * dismissed, b: shown, c: shown} and computed {a, b, d}: a keeps its dismissed state and is
     * not shown, c is cancelled and dropped, and b and d are shown with not-dismissed states. The
     * result is stored {a: dismissed, b, d}.
     */
    private void handleUpdateNotifications(Intent intent) {
        final boolean forceAlert = intent.getBooleanExtra(EXTRA_FORCE_ALERT, false);
        final boolean forceGeofence = intent.getBooleanExtra(EXTRA_FORCE_GEOFENCE, false);
        final long atTime = getAtTimeHint(intent);

        Map<String, CompanionNotification> newNotifications =
            new CompanionNotificationsModeler(this, getAccountSession(userId), forceAlert, forceGeofence, atTime).compute();

        // A null result counts as no notifications, so every stored id, dismissed or not, is
        // cancelled and dropped.
        if (newNotifications == null) {
            newNotifications = Collections.emptyMap();
        }

        final Map<String, CompanionState> allStates = loadCompanionStates();
        // Iterating a copy of the entries lets allStates.remove run inside the loop without a
        // ConcurrentModificationException.
        final Set<Map.Entry<String, CompanionState>> previousNotifications = new HashSet<>(allStates.entrySet());
        for (Map.Entry<String, CompanionState> notifEntry : previousNotifications) {
            final String notifId = notifEntry.getKey();

            // Built for every stored id but sent only in the two branches that cancel the
            // notification.
            final Intent onDismissSender = CompanionSenderService.createDismissIntent(this, userId, notifId);

            // A dismissed state is kept while the modeler still returns the id, so it stays hidden on
            // later passes.
            if (notifEntry.getValue().isDismissed()) {
                if (!newNotifications.containsKey(notifId)) {
                    allStates.remove(notifId);
                }
                // We do not display any previously dismissed notification.
                newNotifications.remove(notifId);
                // A dismissed id is cancelled and reported as dismissed on every pass, not only
                // the first.
                notifications.cancel(notifId, NOTIFICATION_ID_COMPANION);
                startService(wakeLocks.track(onDismissSender));
            } else if (!newNotifications.containsKey(notifId)) {
                // This notification does not exist anymore. Dismiss it.
                allStates.remove(notifId);
                notifications.cancel(notifId, NOTIFICATION_ID_COMPANION);
                startService(wakeLocks.track(onDismissSender));
            }
        }

        for (Map.Entry<String, CompanionNotification> notifEntry : newNotifications.entrySet()) {
            final String notifId = notifEntry.getKey();
            final CompanionNotification notificationInfo = notifEntry.getValue();

            // Every remaining notification is shown on each pass, including ones already shown
            // before.
            notifications.show(notifId, NOTIFICATION_ID_COMPANION, notificationInfo.notification);

            // Only notifications that carry a payload are sent to CompanionSenderService as an
            // update.
            if (notificationInfo.payload != null) {
                final Intent onDeleteSender =
                    CompanionSenderService.createUpdateIntent(this, userId, notifId, notificationInfo.payload.getData());
                startService(wakeLocks.track(onDeleteSender));
            }

            CompanionState companionState = allStates.get(notifId);
            if (companionState == null) {
                companionState = new CompanionState();
                allStates.put(notifId, companionState);
            }
            // Ids stored as dismissed were removed from newNotifications above, so this only
            // creates or keeps a not-dismissed state.
            companionState.setDismissed(false);
        }

        // States are saved once, after both passes.
        saveCompanionStates(allStates);
    }

    /**
     * A null next time from CompanionAlarmModeler cancels the alarm; any other value sets it with
     * RTC_WAKEUP at that time in epoch milliseconds.
     */
    private void handleUpdateAlarms(Intent intent) {
        final Long nextDate =
            new CompanionAlarmModeler(this, getAccountSession(userId), getAtTimeHint(intent)).compute();

        final AlarmScheduler am = AlarmSchedulers.from(this);

        final PendingIntent pendingIntent = createAlarmPendingIntent(userId);

        if (nextDate == null) {
            Logger.debug(TAG, "Removing 'bound update' alarm");
            am.cancel(pendingIntent);
        } else {
            Logger.debug(TAG, "Adding/updating 'bound update' alarm at " +
                    DATE_FORMAT.format(new Date(nextDate)) + ")");
            am.set(AlarmManager.RTC_WAKEUP, nextDate, pendingIntent);
        }
    }

    /**
     * Read at handling time, so an intent without the hint evaluates against the moment it is
     * processed, not when it was created.
     */
    private long getAtTimeHint(Intent intent) {
        return intent.getLongExtra(EXTRA_AT_TIME_HINT, System.currentTimeMillis());
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for an equal intent
     * and refreshes its extras, which lets cancel and set act on the alarm registered earlier.
     */
    private PendingIntent createAlarmPendingIntent(String userId) {
        return PendingIntent.getBroadcast(
                this,
                0,
                CompanionReceiver.createAlarmIntent(this, userId),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Connects a new location client and waits up to 3 seconds; if it is not connected by then,
     * the method does nothing.
     */
    private void handleUpdateGeofences(Intent intent) {

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.blockingConnect(3, TimeUnit.SECONDS);

        if (googleApiClient.isConnected()) {
            final GeofencingRequest geofenceRequest =
                new CompanionGeofencesModeler(this, getAccountSession(userId), getAtTimeHint(intent)).compute();

            // Existing geofences for this PendingIntent are removed first, so a null request
            // leaves none registered and a non-null one replaces them.
            LocationServices.GeofencingApi.removeGeofences(
                googleApiClient,
                createGeofencePendingIntent(userId));

            if (geofenceRequest == null) {
                return;
            }

            // The latch lets this worker thread wait for the asynchronous add result before
            // returning.
            final CountDownLatch latch = new CountDownLatch(1);

            if (Permissions.hasLocationPermission(this)) {
                LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    geofenceRequest,
                    createGeofencePendingIntent(userId)).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        handleGeofenceResult((Status) result);
                    }

                    public void handleGeofenceResult(Status status) {
                        if (status.isSuccess()) {
                            Logger.debug(TAG, "Adding geofences succeeded");
                        } else {
                            Logger.debug(TAG, "Adding geofences failed");
                        }
                        latch.countDown();
                    }
                });

                try {
                    // The wait is capped at 3 seconds, so a callback that never comes cannot hold
                    // the service; reaching the timeout returns without an exception.
                    latch.await(3, TimeUnit.SECONDS);

                } catch (InterruptedException ignore) {
                    Logger.warn(TAG, "Unable to add within 3 seconds.");
                }
            } else {
                // Without location permission, nothing is added and a non-fatal report is logged;
                // the removal above has already happened.
                Crashlytics.logException(new NonFatalException("Trying to add geofences without the permission"));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Built the same way as the alarm PendingIntent, so removeGeofences and addGeofences refer to
     * the same registration for an equal intent.
     */
    private PendingIntent createGeofencePendingIntent(String userId) {
        return PendingIntent.getBroadcast(
                this,
                0,
                CompanionReceiver.createGeofenceIntent(this, userId),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
