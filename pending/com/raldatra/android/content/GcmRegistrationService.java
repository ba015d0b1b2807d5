/*
 * Obtains the device's GCM token, sends it to the app server for a user's session, and caches it
 * in app preferences together with APP_VERSION_CODE. Registration runs at one of three levels
 * carried in the intent, and failures are retried through RetryScheduler with the same level and
 * attempt count. Unregistration deletes the token, tells the server, and clears the cache; when no
 * account sessions remain, it registers again for the default session. Every handled intent is
 * marked complete in a finally block.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldatra.android.accounts.AccountSession;
import com.raldatra.android.http.HttpStatusUtils;
import com.raldatra.android.http.model.request.DeviceTokenRequest;
import com.raldatra.android.platform.AppIndexer;
import com.raldatra.android.platform.BaseIntentService;
import com.raldatra.android.util.Lists;
import com.raldatra.android.util.Logger;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * This service handle the GCM token and register it to the App Server.
 */
public class GcmRegistrationService extends BaseIntentService {

    private static final String TAG = Logger.makeTag("GcmRegistrationService");
    /**
     * INSTANCE reuses a cached token and calls the server only if the token changed. GCM reuses a
     * cached token but always calls the server. SERVER always fetches a new token and calls the
     * server.
     */
    static final int REGISTRATION_LEVEL_INSTANCE = 1;
    static final int REGISTRATION_LEVEL_GCM = 2;
    static final int REGISTRATION_LEVEL_SERVER = 3;
    /**
     * Interval given to the retry policy used by scheduleRegistrationRetry.
     */
    private static final long REGISTRATION_INTERVAL = TimeUnit.HOURS.toMillis(1);

    /**
     * A cached token counts only when the version stored with it is at least this value, so
     * raising it makes the next registration fetch a new token.
     */
    private static final int APP_VERSION_CODE = 4401;
    private static final String INSTANCE_ID_SCOPE = "GCM";

    // Preferences
    private static final String PROP_GCM_REGISTRATION_ID = "prefs:gcmRegistrationId";
    private static final String PROP_GCM_LATEST_APP_VERSION = "prefs:gcmLastAppVersion";

    // Intent constants
    private static final String EXTRA_REGISTRATION_LEVEL = "com.raldatra.android.extra.REGISTRATION_LEVEL";
    private static final String EXTRA_USER_ID = "com.raldatra.android.extra.USER_ID";
    private static final String EXTRA_FORCE = "com.raldatra.android.extra.FORCE";
    private static final String ACTION_REGISTRATION = "com.raldatra.android.action.REGISTRATION";
    private static final String ACTION_UNREGISTRATION = "com.raldatra.android.action.UNREGISTRATION";

    public static Intent createRegistrationIntent(Context context, String userId) {
        return createRegistrationIntentForLevel(context, userId, REGISTRATION_LEVEL_INSTANCE);
    }

    public static Intent createRegistrationIntentForLevel(Context context, String userId, int level) {
        return new Intent(context, GcmRegistrationService.class)
                .setAction(ACTION_REGISTRATION)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_REGISTRATION_LEVEL, level);
    }

    public static Intent createUnregistrationIntent(Context context, String userId) {
        return new Intent(context, GcmRegistrationService.class)
                .setAction(ACTION_UNREGISTRATION)
                .putExtra(EXTRA_USER_ID, userId);
    }

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            final String action = intent.getAction();
            final AccountSession session = getAccountSession(intent.getStringExtra(EXTRA_USER_ID));
            // The attempt count read from a retried intent is handed on, so a further retry is
            // scheduled with it.
            final int attemptCount = RetryScheduler.getAttemptCount(intent);

            switch (action) {
                case ACTION_REGISTRATION: {
                    // Intents without a level run at INSTANCE.
                    int level = intent.getIntExtra(EXTRA_REGISTRATION_LEVEL, REGISTRATION_LEVEL_INSTANCE);
                    registerWithGcm(session, level, attemptCount);
                    break;
                }
                case ACTION_UNREGISTRATION: {
                    final String registrationId = getStoredRegistrationId();
                    final boolean callbackOnFinish = intent.getBooleanExtra(EXTRA_FORCE, false);

                    // An empty stored id, which includes one cached with an older app version,
                    // means there is nothing to unregister.
                    if (!TextUtils.isEmpty(registrationId)) {
                        unregisterFromGcm(session, callbackOnFinish);
                        // When no account sessions are left, the device registers again for the
                        // default session at GCM level; clearRegistrationPrefs has just emptied
                        // the cache, so a new token is fetched.
                        if (Lists.isEmpty(getAccountSessions())) {
                            registerWithGcm(AccountSession.getDefault(this), REGISTRATION_LEVEL_GCM, attemptCount);
                        }
                    } else if (callbackOnFinish) {
                        onUnregistrationComplete();
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("The action " + action + " is not handled by " +
                            GcmRegistrationService.class.getSimpleName());
            }
        } finally {
            // Also runs when an unknown action throws IllegalArgumentException.
            AppIndexer.getInstance(this).complete(intent);
        }
    }

    /**
     * For example, at INSTANCE with a cached token and a stored version of 4401, the cached token
     * is reused and, being unchanged, nothing is sent. With no cache, a new token is fetched and,
     * since it differs from null, it is sent to the server.
     */
    private void registerWithGcm(final AccountSession session, int level, int attemptCount) {
        String registrationId = null;

        final AppPreferences config = AppPreferences.get(this);
        final int lastAppVersion = config.getInt(PROP_GCM_LATEST_APP_VERSION, 0);
        final String oldRegistrationId = config.getString(PROP_GCM_REGISTRATION_ID, (String) null);

        if (lastAppVersion >= APP_VERSION_CODE && !TextUtils.isEmpty(oldRegistrationId) && level != REGISTRATION_LEVEL_SERVER) {
            registrationId = oldRegistrationId; // We're already registered to GCM
        } else {
            try {
                final String senderId = AppConfig.get(this).gcmSenderId;
                InstanceID instanceID = InstanceID.getInstance(this);
                registrationId = instanceID.getToken(senderId, INSTANCE_ID_SCOPE);

                Logger.debug(TAG, "New registrationId received");

            } catch (IOException e) {
                // Something went wrong, try again later.
                Logger.error(TAG, "Failed to register the device to GCM", e);

                // Only a SERVICE_NOT_AVAILABLE failure is retried; any other IOException leaves
                // registrationId null, which clears the cache below.
                if ("SERVICE_NOT_AVAILABLE".equals(e.getMessage())) {
                    scheduleRegistrationRetry(session, level, attemptCount);
                }
            }
        }

        // With no token, the cached token and version are cleared and nothing is sent to the
        // server.
        if (TextUtils.isEmpty(registrationId)) {
            clearRegistrationPrefs();
            return;
        }

        // The server is called when the token changed or level GCM or SERVER demands it; otherwise
        // nothing is sent.
        if (!TextUtils.equals(oldRegistrationId, registrationId) || level >= REGISTRATION_LEVEL_GCM) {
            boolean success = false;
            try {
                // The server also receives the previous token, which is null when nothing was
                // cached.
                DeviceTokenRequest request = DeviceTokenRequest.builder()
                        .provider("gcm")
                        .token(registrationId)
                        .previousToken(oldRegistrationId)
                        .build();
                Response<f.ad> response = session.getApi().updateDeviceToken(request).execute();
                // A null response or a non-successful HTTP code counts as failure.
                success = response != null && HttpStatusUtils.isSuccessful(response.code());
            } catch (IOException e) {
                // Ignore, just try again later.
            } finally {
                // The token and version are cached only after the server accepted them, so after a
                // failure the retry compares against the old cached token again.
                if (success) {
                    config.edit()
                            .putString(PROP_GCM_REGISTRATION_ID, registrationId)
                            .putInt(PROP_GCM_LATEST_APP_VERSION, APP_VERSION_CODE)
                            .apply();
                } else {
                    scheduleRegistrationRetry(session, level, attemptCount);
                }
            }
        }
    }

    /**
     * Schedules a new registration intent for the same user and level, tracked through AppIndexer,
     * with a policy built on the one-hour interval.
     */
    private void scheduleRegistrationRetry(AccountSession session, int level, int attemptCount) {
        final Intent intent = createRegistrationIntentForLevel(this, session.getUserId(), level);

        final RetryScheduler.RetryPolicy retryPolicy = new RetryScheduler.RetryPolicy(REGISTRATION_INTERVAL, 50);
        final RetryScheduler scheduler = new RetryScheduler(this, retryPolicy);

        scheduler.schedule(AppIndexer.getInstance(this).track(intent), attemptCount);
    }

    /**
     * The server is sent only the previous token and no new one. Prefs are cleared in finally,
     * even if deleting the token or the server call fails.
     */
    private void unregisterFromGcm(AccountSession session, boolean callOnFinish) {
        try {
            try {
                final String senderId = AppConfig.get(this).gcmSenderId;
                final InstanceID instanceID = InstanceID.getInstance(this);
                instanceID.deleteToken(senderId, INSTANCE_ID_SCOPE);

                Logger.debug(TAG, "Unregistered from GCM");

                final String registrationId = AppPreferences
                        .get(this)
                        .getString(PROP_GCM_REGISTRATION_ID, (String) null);

                final DeviceTokenRequest request = DeviceTokenRequest.builder()
                        .provider("gcm")
                        .previousToken(registrationId)
                        .build();
                // The response is not inspected; only an IOException is logged.
                session.getApi().updateDeviceToken(request).execute();
            } catch (IOException e) {
                Logger.error(TAG, "Failed to unregister the device from GCM", e);
            }

        } finally {
            clearRegistrationPrefs();
            if (callOnFinish) {
                onUnregistrationComplete();
            }
        }

    }

    /**
     * Treats a token cached with a version below APP_VERSION_CODE as absent.
     */
    private String getStoredRegistrationId() {
        final AppPreferences config = AppPreferences.get(this);
        final int lastAppVersion = config.getInt(PROP_GCM_LATEST_APP_VERSION, 0);

        if (lastAppVersion < APP_VERSION_CODE) {
            return null;
        }

        return config.getString(PROP_GCM_REGISTRATION_ID, (String) null);
    }

    /**
     * Removes both cached values together, so the next registration cannot reuse a token.
     */
    private void clearRegistrationPrefs() {
        AppPreferences
                .get(this)
                .edit()
                .remove(PROP_GCM_REGISTRATION_ID)
                .remove(PROP_GCM_LATEST_APP_VERSION)
                .apply();
    }

    private void onUnregistrationComplete() {

    }
}
