/*
 * Handles incoming Firebase Cloud Messaging pushes and token refreshes. A message is accepted only
 * from the sender id of the current server environment, and its type field picks a handler. SYNC
 * parses a SyncRequest and requests user, PNRS or full syncs for every active account. SEGMENT
 * parses a real-time segment and merges it through RealTimeSegmentUpdater. Rejected senders and
 * malformed JSON are recorded to Crashlytics with the sender and payload. A new token queues a
 * registration for every account.
 */
package com.raldatra.android.content;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.accounts.AccountInfo;
import com.raldatra.android.app.BaseMessagingService;
import com.raldatra.android.app.ContextHelper;
import com.raldatra.android.app.RealTimeSegmentUpdater;
import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.feature.realtime.RealTimeMerger;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.SyncRequest;
import com.raldatra.android.http.model.UpdateKind;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmPushService extends BaseMessagingService {
    private static final String logTag = Logger.truncateTag(FcmPushService.class.getSimpleName());

    /**
     * A null force counts as not forced. Example: type PNRS with force true calls
     * requestForcedPnrsSync; with force null it calls requestPnrsSync.
     */
    private void applySyncPayload(SyncRequest request, AccountInfo account) {
        final boolean isForced = Boolean.TRUE.equals(request.force);
        switch (request.type) {
            case USER:
                if (isForced) {
                    SyncRequests.requestForcedUserSync(account);
                } else {
                    SyncRequests.requestUserSync(account);
                }
                break;
            case PNRS:
                if (isForced) {
                    SyncRequests.requestForcedPnrsSync(account);
                } else {
                    SyncRequests.requestPnrsSync(account);
                }
                break;
            case FULL:
                if (isForced) {
                    SyncRequests.requestForcedFullSync(account);
                } else {
                    SyncRequests.requestFullSync(account);
                }
                break;
        }
    }

    private void applySegmentPayload(SegmentRealTime realTime) {
        final ContextHelper contextHelper = ContextHelper.fromContext(this);
        final RealTimeMerger merger = new RealTimeMerger();
        RealTimeSegmentUpdater.create(contextHelper, merger).apply(realTime);
    }

    private void applySyncToAccounts(SyncRequest syncRequest) {
        // Returns before the switch in applySyncPayload, since switching on a null enum throws
        // NullPointerException.
        if (syncRequest.type == null) return;

        // Inactive accounts are skipped; each active account gets the same request.
        for (Account2 account : getAccounts()) {
            if (account.isActive()) {
                applySyncPayload(syncRequest, account.getInfo());
            }
        }
    }

    /**
     * Wraps the cause, together with the sender and payload, in a PushReceiveException and records
     * it as a non-fatal exception.
     */
    private static void reportError(Exception e, String from, Map<String, String> data) {
        FirebaseCrashlytics.getInstance().recordException(new PushReceiveException(e, from, data));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Ask for a registration of maximum level (3) for every account
        for (Account2 account : getAccounts()) {
            // Every account is queued, whether active or not.
            FcmRegistrationService.enqueueRegistration(
                this, FcmRegistrationService.createRegistrationIntentForLevel(this, account.getUserId(), 3)
            );
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        final String from = remoteMessage.getFrom();
        Logger.logDebug(logTag, "onMessageReceived(from=" + from + ", data=" + ObjectUtils.toStringOrNull(data) + ")");

        // A sender other than the environment's sender id is reported, and the message is dropped.
        if (!EnvironmentProvider.getServerEnvironment(this).senderId.equals(from)) {
            reportError(new IllegalArgumentException(), from, data);
            return;
        }

        final String typeStr = data.get("type");
        if (typeStr == null) {
            reportError(new NullPointerException(), from, data);
        }

        // A type that UpdateKind does not map gives null and is only logged.
        final UpdateKind pushType = UpdateKind.fromString(typeStr);
        if (pushType == null) {
            Logger.logInfo(logTag, "We don't handle push for type=" + typeStr);
            return;
        }

        try {
            switch (pushType) {
                case SYNC: {
                    // The sync payload is a JSON string under the sync key.
                    final SyncRequest syncRequest = ApiClient.JsonParser.parse(data.get("sync"), SyncRequest.class);
                    applySyncToAccounts(syncRequest);
                } break;
                case SEGMENT: {
                    // The segment payload is likewise JSON, under the segment key, and goes
                    // straight to the updater.
                    final SegmentRealTime segmentRealTime = ApiClient.JsonParser.parse(data.get("segment"), SegmentRealTime.class);
                    applySegmentPayload(segmentRealTime);
                } break;
                default:
                    // This exception is not caught below, as only JsonSyntaxException is.
                    throw new UnsupportedOperationException("This message's PushType is not handled");
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            reportError(e, from, data);
        }
    }

    /**
     * Its message carries the sender and the data map, so the recorded report shows the whole
     * push.
     */
    private static class PushReceiveException extends Exception {
        public PushReceiveException(Throwable t, String from, Map<String, String> data) {
            super("Error while receiving FCM from " + from + " with data: " + ObjectUtils.toStringOrNull(data), t);
        }
    }
}
