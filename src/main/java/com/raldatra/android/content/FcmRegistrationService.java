/*
 * Registers and unregisters this device's push token with the server for an account, driven by
 * queued intents. A REGISTRATION intent fetches the FCM token when needed and posts it along with
 * the previously stored token. On success the token is stored with version 8701; failures are
 * re-queued through IntentRetrier with an exponential backoff policy. An UNREGISTRATION intent
 * deletes the token, tells the server and clears the stored token; if no account remains, it asks
 * for a fresh level-2 registration. The stored id and version preferences are shared by both paths
 * and decide whether any work is needed.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseAccountActivity;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.http.HttpStatusCodes;
import com.raldatra.android.http.model.request.DeviceRequest;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.StringListUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FcmRegistrationService extends BaseAccountActivity {
    private static final String logTag = Logger.truncateTag(FcmRegistrationService.class.getSimpleName());

    /**
     * One hour (3,600,000 ms), used as the interval of the retry backoff policy.
     */
    private static final long registrationIntervalMillis = TimeUnit.HOURS.toMillis(1L);

    private void onNoRegistrationNeeded() {
        // Nothing to do when no registration is needed
    }

    private void sendRegistrationToServer(Account2 account, AppPreferences prefs, String registrationId,
                                          String previousRegistrationId, int level, int retryIndex) {
        // An empty token clears the stored id and version and sends nothing.
        if (TextUtils.isEmpty(registrationId)) {
            clearRegistrationPrefs();
            return;
        }

        // Sends only when the token changed or at level 2. Example: level 3 with stored token A
        // and fetched token A fetches a token but sends nothing; level 2 with the same tokens
        // still posts them.
        if (!TextUtils.equals(previousRegistrationId, registrationId) || level == 2) {
            final Response<ResponseBody> response;
            try {
                final DeviceRequest deviceRequest = DeviceRequest.builder()
                    .setChannel("gcm")
                    .setDeviceToken(registrationId)
                    .setOldDeviceToken(previousRegistrationId)
                    .build();
                response = account.getApi().registerDevice(deviceRequest).execute();
            } catch (IOException exception) {
                scheduleRetry(account, level, retryIndex);
                return;
            } catch (Throwable throwable) {
                scheduleRetry(account, level, retryIndex);
                throw throwable;
            }

            // The version is stored with the token, so getStoredRegistrationId and requestFcmToken
            // treat the token as current.
            if (response != null && HttpStatusCodes.isSuccess(response.code())) {
                prefs.edit()
                    .putString("prefs:gcmRegistrationId", registrationId)
                    .putInt("prefs:gcmLastAppVersion", 8701)
                    .apply();
                return;
            }
            // The registration failed: re-schedule it
            scheduleRetry(account, level, retryIndex);
        }
    }

    private void requestFcmToken(Account2 account, int level, int retryIndex) {
        final AppPreferences prefs = AppPreferences.getInstance(this);
        final int lastAppVersion = prefs.getInt("prefs:gcmLastAppVersion", 0);
        final String previousRegistrationId = prefs.getString("prefs:gcmRegistrationId", null);
        // Fetches a token only if the stored version is below 8701, no token is stored, or the
        // level is 3; otherwise the request ends here.
        if (lastAppVersion < 8701 || TextUtils.isEmpty(previousRegistrationId) || level == 3) {
            // The success callback runs on a new single-thread executor and continues in
            // onNewRegistrationId.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
                Executors.newFixedThreadPool(1),
                token -> FcmRegistrationService.this.onNewRegistrationId(previousRegistrationId, account, prefs, level, retryIndex, token));
        }
    }

    /**
     * Re-queues a registration intent for the same user and level. It hands that intent, with
     * retryIndex, to IntentRetrier under an exponential backoff policy built on the one-hour
     * interval.
     */
    private void scheduleRetry(Account2 account, int level, int retryIndex) {
        final Intent registrationIntent = createRegistrationIntentForLevel(
            this, account.getUserId(), level
        );

        final IntentRetrier.ExponentialBackoffPolicy retryPolicy = new IntentRetrier.ExponentialBackoffPolicy(registrationIntervalMillis, 50);
        final IntentRetrier retrier = new IntentRetrier(this, retryPolicy);
        retrier.retryWithService(registrationIntent, retryIndex);
    }

    private void unregisterDevice(Account2 account, final boolean force) {
        try {
            // The local token is deleted first; then the server gets a request naming only the old
            // token.
            FirebaseMessaging.getInstance().deleteToken();
            Logger.logDebug(logTag, "Unregistered from FCM");

            String registrationId = AppPreferences.getInstance(this)
                .getString("prefs:gcmRegistrationId", null);
            final DeviceRequest deviceRequest = DeviceRequest.builder()
                .setChannel("gcm")
                .setOldDeviceToken(registrationId)
                .build();
            account.getApi().registerDevice(deviceRequest).execute();
        } catch (IOException e) {
            Logger.logErrorWithThrowable(logTag, "Failed to unregister the device from GCM", e);
        } finally {
            // Runs even when the server call throws, so the stored id and version are cleared
            // whether or not that call succeeded.
            clearRegistrationPrefs();
            if (force) {
                onNoRegistrationNeeded();
            }
        }
    }

    private void clearRegistrationPrefs() {
        AppPreferences.getInstance(this).edit()
            .remove("prefs:gcmRegistrationId")
            .remove("prefs:gcmLastAppVersion")
            .apply();
    }

    public static void enqueueRegistration(Context context, Intent registrationIntent) {
        // 1001 is the job id this service is queued under.
        JobIntentService.enqueueWork(context, FcmRegistrationService.class, 1001, registrationIntent);
    }

    private String getStoredRegistrationId() {
        final PreferenceStoreBase prefs = AppPreferences.getInstance(this);
        final int lastAppVersion = prefs.getInt("prefs:gcmLastAppVersion", 0);
        // A version below 8701, including the default 0 when none is stored, makes the stored id
        // count as absent.
        return lastAppVersion < 8701 ? null : prefs.getString("prefs:gcmRegistrationId", null);
    }

    private void onNewRegistrationId(String previousRegistrationId, Account2 account, AppPreferences prefs, int level, int retryIndex, String newRegistrationId) {
        Logger.logDebug(logTag, "New registrationId received: " + newRegistrationId + " old one was: " + previousRegistrationId);
        sendRegistrationToServer(account, prefs, newRegistrationId, previousRegistrationId, level, retryIndex);
    }

    public static Intent createRegistrationIntent(Context context, String userId) {
        // Level 1 is the plain registration: it fetches a token only when needed and sends it only
        // when it changed.
        return createRegistrationIntentForLevel(context, userId, 1);
    }

    public static Intent createRegistrationIntentForLevel(Context context, String userId, int level) {
        return new Intent(context, FcmRegistrationService.class)
            .setAction("com.raldatra.android.action.REGISTRATION")
            .putExtra("com.raldatra.android.extra.USER_ID", userId)
            .putExtra("com.raldatra.android.extra.REGISTRATION_LEVEL", level);
    }

    public static Intent createUnregistrationIntent(Context context, String userId) {
        return new Intent(context, FcmRegistrationService.class)
            .setAction("com.raldatra.android.action.UNREGISTRATION")
            .putExtra("com.raldatra.android.extra.USER_ID", userId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // The retry index read from the intent is passed on, so a failure in a retried job is
        // rescheduled with that index.
        final int retryIndex = IntentRetrier.getRetryIndex(intent);
        final String accountName = intent.getStringExtra("com.raldatra.android.extra.USER_ID");
        final Account2 account = findAccount(accountName);

        switch (action) {
            case "com.raldatra.android.action.REGISTRATION":
                // A missing level defaults to 1.
                final int registrationLevel = intent.getIntExtra("com.raldatra.android.extra.REGISTRATION_LEVEL", 1);
                requestFcmToken(account, registrationLevel, retryIndex);
                break;
            case "com.raldatra.android.action.UNREGISTRATION":
                final String registrationId = getStoredRegistrationId();
                boolean forced = intent.getBooleanExtra("com.raldatra.android.extra.FORCE", false);
                // An empty stored id means there is nothing to unregister, so the server is not
                // called.
                if (!TextUtils.isEmpty(registrationId)) {
                    unregisterDevice(account, forced);
                    // With no accounts left, a level-2 registration runs. The prefs were just
                    // cleared, so a token is fetched and sent.
                    if (StringListUtils.isEmpty(getAccounts())) {
                        requestFcmToken(getAccount(), 2, retryIndex);
                    }
                } else if (forced) {
                    onNoRegistrationNeeded();
                }
                break;
            default:
                // Unknown actions throw instead of being ignored.
                throw new IllegalArgumentException("The action " + action + " is not handled by " +
                    FcmRegistrationService.class.getSimpleName());
        }
    }
}
