/*
 * Receives push messages, drops any whose sender does not match the configured sender id, and
 * dispatches the rest by their type field. A segment push is parsed from the segment key and
 * handed to a segment push component. A sync push is parsed from the sync key and turned into sync
 * requests for every logged-in account. Failures are logged to Crashlytics wrapped in
 * PushException, which carries the sender and a description of the data.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.os.Bundle;

import com.raldatra.android.accounts.AccountSession;
import com.raldatra.android.accounts.SyncAccount;
import com.raldatra.android.config.AppConfig;
import com.raldatra.android.feature.push.SegmentPushModule;
import com.raldatra.android.http.JsonFactory;
import com.raldatra.android.http.model.PushType;
import com.raldatra.android.http.model.SegmentPush;
import com.raldatra.android.http.model.SyncPush;
import com.raldatra.android.platform.AppComponents;
import com.raldatra.android.platform.BaseGcmListenerService;
import com.raldatra.android.platform.SegmentPushComponents;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.util.Bundles;
import com.raldatra.android.util.Logger;
import com.crashlytics.android.Crashlytics;
import com.google.b.t;

import java.util.List;

/**
 * Receives the push messages sent by the server.
 */
public class GcmPushService extends BaseGcmListenerService {

    private static final String TAG = Logger.makeTag("GcmPushService");

    private static class PushException extends Exception {

        public PushException(Throwable throwable, String from, Bundle data) {
            super("Error while receiving GCM from " + from + " with data: " + Bundles.describe(data), throwable);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.debug(TAG, "onMessageReceived(from=" + from + ", data=" + Bundles.describe(data) + ")");

        final String senderId = AppConfig.get(this).gcmSenderId;
        // The configured id is the receiver of equals, so a null from is treated as a mismatch
        // instead of throwing.
        if (!senderId.equals(from)) {
            reportPushError(new IllegalArgumentException(), from, data);
            return;
        }

        final String typeValue = data.getString("type");
        if (typeValue == null) {
            reportPushError(new NullPointerException(), from, data);
        }

        final PushType type = PushType.fromValue(typeValue);
        // Types that PushType does not recognise are logged and ignored rather than reported as
        // errors.
        if (type == null) {
            Logger.warn(TAG, "We don't handle push for type=" + typeValue);
            return;
        }

        try {
            // Handle the push
            switch (type) {
                case SEGMENT:
                    // Each type's JSON payload sits in the bundle under its own key, named after
                    // the type.
                    handleSegmentPush(JsonFactory.GSON.fromJson(data.getString("segment"), SegmentPush.class));
                    break;
                case SYNC:
                    handleSyncPush(JsonFactory.GSON.fromJson(data.getString("sync"), SyncPush.class));
                    break;
                default:
                    throw new UnsupportedOperationException("This message's PushType is not handled");
            }
        } catch (t e) {
            reportPushError(e, from, data);
        }
    }

    private void handleSegmentPush(SegmentPush segmentPush) {
        SegmentPushComponents.create(AppComponents.from((Context) this),
                new SegmentPushModule()).handle(segmentPush);
    }

    private void handleSyncPush(SyncPush syncPush) {
        // A sync push without a scope is ignored.
        if (syncPush.scope == null) {
            return;
        }

        final List<AccountSession> sessions = getAccountSessions();
        for (AccountSession session : sessions) {
            if (session.isLoggedIn()) {
                applySyncRequest(syncPush, session.getAccount());
            }
        }
    }

    private void applySyncRequest(SyncPush syncRequest, SyncAccount account) {
        // A missing force value counts as false, so the non-expedited request is made.
        final boolean force = Boolean.TRUE.equals(syncRequest.force);
        // Each known scope maps to its own pair of normal and expedited requests; any other scope
        // requests nothing.
        switch (syncRequest.scope) {
            case FULL:
                if (force) {
                    SyncRequests.requestFullSyncExpedited(account);
                } else {
                    SyncRequests.requestFullSync(account);
                }
                break;
            case PNRS:
                if (force) {
                    SyncRequests.requestPnrsSyncExpedited(account);
                } else {
                    SyncRequests.requestPnrsSync(account);
                }
                break;
            case USER:
                if (force) {
                    SyncRequests.requestUserSyncExpedited(account);
                } else {
                    SyncRequests.requestUserSync(account);
                }
                break;
            default:
                break;
        }
    }

    private static void reportPushError(Exception cause, String from, Bundle data) {
        Crashlytics.logException(new GcmPushService.PushException(cause, from, data));
    }
}
