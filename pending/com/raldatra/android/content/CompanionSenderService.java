package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.h;
import androidx.core.app.t0;

import com.raldatra.android.companion.CompanionUris;
import com.raldatra.android.util.DeepLinks;
import com.raldatra.android.util.Logger;

import java.util.concurrent.TimeUnit;

public class CompanionSenderService extends t0 {

    private static final String logTag = Logger.truncateTag(CompanionSenderService.class.getSimpleName());

    private final com.google.android.gms.common.api.f.b connectionCallbacks = new com.google.android.gms.common.api.f.b() {
        @Override
        public void o(Bundle bundle) {
            Logger.logDebug(logTag, "CompanionSenderService onConnected()");
        }

        @Override
        public void k(int cause) {
            Logger.logDebug(logTag, " CompanionSenderService onConnectionSuspended("+ cause +")");
            // Losing the connection stops the work and disconnects the client.
            CompanionSenderService.this.l();
        }
    };

    private final com.google.android.gms.common.api.f.c connectionFailedListener = this::onConnectionFailedHandler;

    private static void checkDataItemResult(final com.google.android.gms.wearable.f.a result) {
        if (!result.G().G0()) {
            Logger.logError(logTag, "Failed to set the data: " + result.G().m0());
        }
    }

    public static Intent createDeleteCompanionIntent(final Context context, final String tripId, final String companionId) {
        return new Intent(context, CompanionSenderService.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.DELETE_COMPANION")
            .setData(CompanionUris.notificationUri(tripId, companionId));
    }

    public static Intent createSendCompanionIntent(final Context context, final String tripId, final String companionId, final Bundle bundle) {
        return new Intent(context, CompanionSenderService.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.SEND_COMPANION")
            .putExtra("com.raldatra.android.extra.COMPANION", bundle)
            .setData(CompanionUris.notificationUri(tripId, companionId));
    }

    private void sendCompanion(final String tripId,
                               final String companionId,
                               final Intent intent) {
        final Bundle bundle = intent.getBundleExtra("com.raldatra.android.extra.COMPANION");

        if (tripId == null || companionId == null || bundle == null) {
            return;
        }

        final String path = DeepLinks.DeepLinkPaths.showCompanionPath(tripId, companionId);
        // The path is built from the trip and companion ids, so each companion maps to its own
        // data item.
        final com.google.android.gms.wearable.q putRequest = com.google.android.gms.wearable.q.b(path).d();
        final com.google.android.gms.wearable.k dataMap = putRequest.c();
        dataMap.f(com.google.android.gms.wearable.k.b(bundle));
        // Timestamp so that every data item is unique
        dataMap.r("AbandonAllHopeYeWhoEnterHere", System.currentTimeMillis());
        com.google.android.gms.wearable.s.a_4.a(googleApiClient, putRequest.a())
            .setResultCallback(CompanionSenderService::checkDataItemResult);
    }

    private void deleteCompanion(final String tripId, final String companionId) {
        if (tripId == null || companionId == null) {
            return;
        }

        // Must address the same item the send path wrote, using the wear scheme with
        // show-companion, companion id, user and trip id.
        final Uri uri = new Uri.Builder()
            .scheme("wear")
            .appendPath("show-companion")
            .appendPath(companionId)
            .appendPath("user")
            .appendPath(tripId)
            .build();

        com.google.android.gms.wearable.s.a_4.b(googleApiClient, uri)
            .setResultCallback(CompanionSenderService::handleDeleteResult);
    }

    private static void handleDeleteResult(com.google.android.gms.wearable.f.c deleteDataItemResult) {
    }

    /**
     * Disconnects only when the client exists and the q() check is false, so it is safe to call
     * from both onDestroy and l().
     */
    private void disconnectClient() {
        if (googleApiClient != null && !googleApiClient.q()) {
            googleApiClient.h();
        }
    }

    private com.google.android.gms.common.api.f googleApiClient;

    public static void enqueueWork(Context context, Intent work) {
        // Job id 1002 must stay unique among the app's enqueued work services.
        h.e(context, CompanionSenderService.class, 1002, work);
    }

    private void onConnectionFailedHandler(com.google.android.gms.common.b connectionResult) {
        Logger.logDebug(logTag, "onConnectionFailed(" + connectionResult + ")");
        l();
    }

    @Override
    protected void k(Intent intent) {
        // Blocks the work thread up to 5 seconds while connecting; work is dropped if the client
        // is still not connected.
        googleApiClient.e(5, TimeUnit.SECONDS);

        if (! googleApiClient.p() || intent.getAction() == null) {
            return;
        }

        try {
            final Uri data = intent.getData();
            final String companionId = CompanionUris.extractCompanionId(data);
            final String tripId = CompanionUris.extractTripId(data);

            switch (intent.getAction()) {
                case "com.raldatra.android.action.SEND_COMPANION":
                    sendCompanion(tripId, companionId, intent);
                    break;
                case "com.raldatra.android.action.DELETE_COMPANION":
                    deleteCompanion(tripId, companionId);
                    break;
            }
        } catch (Exception e) {
            // Errors are only logged and the work is dropped
            Logger.logError(logTag, "error while processing action on " + intent.getAction());
        }
    }

    @Override
    public boolean l() {
        disconnectClient();
        return super.l();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        googleApiClient = new com.google.android.gms.common.api.f.a(this)
            .a(com.google.android.gms.wearable.s.m)
            .c(connectionCallbacks)
            .d(connectionFailedListener)
            .e();
    }

    @Override
    public void onDestroy() {
        disconnectClient();
        super.onDestroy();
    }
}
