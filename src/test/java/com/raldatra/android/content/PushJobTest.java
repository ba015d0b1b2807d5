/*
 * Feeds FcmPushService intents shaped like platform push deliveries and checks what follows. Sync
 * messages request a sync of the signed-in account with the matching SyncSpec. Foreign, unknown or
 * malformed messages request nothing. A new token schedules the registration job, whose work
 * registers the device on the stub server and stores the token. Sync requests are observed through
 * Robolectric's ShadowContentResolver status for the account on the provider's base segment. Each
 * test signs a user in, and signOut runs after every test.
 */
package com.raldatra.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.raldatra.android.TripsFixture;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncSpec;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @After
    public void signOut() {
        // Signing out after each test stops the signed-in account from carrying into the next one.
        SignedInUser.signOut();
    }


    /** A data message as the platform hands it to the messaging service. */
    private static Intent push(Context context, String from, String type, String json) {
        // A null sender is replaced by the server environment's sender id, which the service
        // accepts. The nanoTime suffix gives each delivery its own message id.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", from == null ? EnvironmentProvider.getServerEnvironment(context).senderId : from)
                .putExtra("google.message_id", "m" + System.nanoTime());
        // With a null type, neither the type nor a payload extra is added. Otherwise the JSON body
        // goes under an extra named after the type itself; for example, type "sync" puts the body
        // in the extra "sync".
        return type == null ? intent : intent.putExtra("type", type).putExtra(type, json);
    }

    /**
     * Rebuilds the platform account from the account name with the "com.raldatra" type, which is
     * the key ShadowContentResolver files sync requests under.
     */
    private static ShadowContentResolver.Status syncStatus(Account2 account) {
        return ShadowContentResolver.getStatus(new Account(account.getAccountName(), "com.raldatra"),
                ProviderContract.baseSegment, true);
    }

    private static int syncSpec(Account2 account) {
        // Reads the SyncSpec bits that the most recent sync request carried in its extras.
        return syncStatus(account).syncExtras.getInt("com.raldatra.android.extra.SYNC_SPEC");
    }

    @Test
    public void syncPushStartsTheSyncOfTheSignedInAccount() {
        Account2 account = SignedInUser.signIn();
        FcmPushService service = Robolectric.buildService(FcmPushService.class).create().get();
        // Request counts are measured against this starting value, not zero, so only requests
        // caused by the pushes are counted.
        int before = syncStatus(account).syncRequests;

        // The payload's type picks the spec: "pnrs" with force gives pnrsFullPushSpec, and "user"
        // gives userSpec. Each push adds exactly one request.
        service.handleIntent(push(service, null, "sync", "{\"type\":\"pnrs\",\"force\":true}"));
        assertEquals(before + 1, syncStatus(account).syncRequests);
        assertEquals(SyncSpec.pnrsFullPushSpec().toBits(), syncSpec(account));

        service.handleIntent(push(service, null, "sync", "{\"type\":\"user\"}"));
        assertEquals(before + 2, syncStatus(account).syncRequests);
        assertEquals(SyncSpec.userSpec().toBits(), syncSpec(account));
    }

    @Test
    public void pushesFromAnotherSenderOfUnknownTypeOrUnreadableAreDropped() {
        Account2 account = SignedInUser.signIn();
        FcmPushService service = Robolectric.buildService(FcmPushService.class).create().get();
        int before = syncStatus(account).syncRequests;

        // Five pushes, none of which may request a sync: a foreign sender, an unknown type, no
        // type at all, truncated JSON, and a sync body with no type field.
        service.handleIntent(push(service, "another-sender", "sync", "{\"type\":\"full\"}"));
        service.handleIntent(push(service, null, "unknown", "{}"));
        service.handleIntent(push(service, null, null, null));
        service.handleIntent(push(service, null, "sync", "{\"type\":"));
        service.handleIntent(push(service, null, "sync", "{\"force\":true}"));
        assertEquals(before, syncStatus(account).syncRequests);
    }

    @Test
    public void newTokenRegistersTheDeviceOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account2 account = SignedInUser.signIn();
        FcmPushService service = Robolectric.buildService(FcmPushService.class).create().get();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Pending jobs are cleared first, so job 1001 found afterwards can only have come from the
        // token push.
        jobs.cancelAll();

        // The token push does not register the device by itself; it leaves FcmRegistrationService
        // pending as job 1001.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
        assertEquals(FcmRegistrationService.class.getName(), jobs.getPendingJob(1001).getService().getClassName());

        // The registration work, as the job runs it.
        Registration registration = Robolectric.buildService(Registration.class).create().get();
        // Runs the registration work directly, as the job would, with an intent built for the
        // signed-in user's id.
        registration.onHandleWork(FcmRegistrationService.createRegistrationIntentForLevel(app, account.getUserId(), 3));
        // The token the registration is expected to send is whatever Firebase messaging currently
        // reports.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Registration reaches the stub server asynchronously. The test polls until the user has a
        // registered device, then checks that the list holds exactly that one token.
        TripsFixture.waitFor("the device's registration", () -> !StubServer.registeredDevices(account.getUserId()).isEmpty());
        assertEquals(List.of(token), StubServer.registeredDevices(account.getUserId()));
        // The answer reaches the app's callback on the main thread, as on Android.
        TripsFixture.waitFor("the registration's answer",
                () -> AppPreferences.getInstance(app).getString("prefs:gcmRegistrationId", null) != null);
        assertEquals(token, AppPreferences.getInstance(app).getString("prefs:gcmRegistrationId", null));
    }

    /**
     * A thin subclass whose onHandleWork only delegates to FcmRegistrationService. The test builds
     * and drives this type.
     */
    static class Registration extends FcmRegistrationService {
        @Override
        protected void onHandleWork(Intent intent) {
            super.onHandleWork(intent);
        }
    }
}
