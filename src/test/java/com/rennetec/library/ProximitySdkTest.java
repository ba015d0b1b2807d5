/*
 * Runs the proximity SDK end to end against StubServer, which answers the SDK's requests and
 * records the events it uploads. setUp starts the server, grants fine location and configures
 * app-1 with its key and secret through ProximityActivity; every later step relies on this. The
 * tests then feed platform broadcasts, geofence intents, NFC intents and Wi-Fi scans in order.
 * They wait wherever the SDK works asynchronously and check the shadow application's queues, the
 * fence and network singletons, and the server's event list.
 */
package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;
import com.raldatra.android.TripsFixture;
import com.raldatra.android.config.UrlConfig;
import com.raldatra.stubserver.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

/** The proximity SDK as the platform starts it, with the stand-in server as the SDK's server. */
@RunWith(RobolectricTestRunner.class)
public class ProximitySdkTest {

    /**
     * The expected campaign link is built from the first entry of UrlConfig.allowedHosts, so the
     * URI assertions follow the configured host list.
     */
    private static final String SEARCH_LINK = "https://" + UrlConfig.allowedHosts.get(0) + "/search/";
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The host app hands the SDK its credentials through the configuration intent.
        HashMap<String, String> config = new HashMap<>();
        config.put("APPLICATION_ID", "app-1");
        config.put("API_KEY", "key");
        config.put("API_SECRET", "secret");
        // The explicit component routes the intent to ProximityActivity, and the action selects
        // its configuration handling. The credentials map travels under an extra named like the
        // action.
        Robolectric.buildActivity(ProximityActivity.class, new Intent(app, ProximityActivity.class)
                .setAction("proximity-service-configuration").putExtra("proximity-service-configuration", config)).setup();
    }

    private static void await(BooleanSupplier condition) {
        TripsFixture.waitFor("the proximity SDK", condition);
    }

    /**
     * True when the server holds an event from app-1 of the given kind for the given object.
     * Events without object_id are skipped before reading, because get would return null there and
     * getAsInt would then fail.
     */
    private static boolean uploadedKind(String kind, int objectId) {
        for (JsonObject event : StubServer.proximityEvents()) {
            if ("app-1".equals(event.get("app_id").getAsString()) && kind.equals(event.get("kind").getAsString())
                    && event.has("object_id") && event.get("object_id").getAsInt() == objectId) {
                return true;
            }
        }
        return false;
    }

    private static Intent geofenceEvent(String requestId, int transition) {
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(48.84, 2.37, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    @Test
    public void startsOnBootReactsToGeofenceAndTagAndUploadsItsEvents() throws Exception {
        // Boot, power and unlock: the manifest receiver starts the service with the bootstrap command.
        for (String action : new String[] {Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED,
                Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED}) {
            // Each broadcast is followed by idling the main looper, so the receiver has run before
            // the next broadcast is sent.
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The app's own receivers may start other services on the same broadcasts: count the SDK's.
        Intent started = null;
        int bootstraps = 0;
        // Drains the whole started-service queue. started keeps the last SDK start, and that
        // intent builds the service below.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && ProximityService.class.getName().equals(next.getComponent().getClassName())) {
                assertEquals("bootstrap", next.getStringExtra("command"));
                started = next;
                bootstraps++;
            }
        }
        // One bootstrap start per broadcast: four actions, four starts.
        assertEquals(4, bootstraps);

        ServiceController<ProximityService> controller = Robolectric.buildService(ProximityService.class, started).create()
                .startCommand(0, 1);
        ProximityService service = controller.get();
        try {
            // Play services connected: the fences load from the SDK server.
            service.onConnected(null);
            // Advancing the main looper by 11 seconds runs the tasks posted with delays up to that
            // long. The fence list fills asynchronously afterwards, hence the wait for fence 4916.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
            await(() -> FenceList.getInstance(app).getFence("4916") != null);

            // A geofence enter, as Play services delivers it, goes through the forwarding service.
            Robolectric.buildIntentService(ReceiveTransitionsIntentService.class,
                    geofenceEvent("4916", Geofence.GEOFENCE_TRANSITION_ENTER)).create().handleIntent();
            // The intent service queues a start of ProximityService with the geofence-transition
            // action. That intent is then replayed into the running service as start id 2.
            Intent transition = shadowOf(app).getNextStartedService();
            assertEquals("geofence-transition", transition.getAction());
            controller.withIntent(transition).startCommand(0, 2);
            // State 1 after an enter; the Wi-Fi test below uses the same numbers: 1 entered, 2
            // dwelling, 3 exited.
            assertEquals(1, FenceList.getInstance(app).getFence("4916").getState());

            // Its campaign opens in the activity, which runs the action and reports it.
            Intent campaign = shadowOf(app).getNextStartedActivity();
            assertEquals("fence", campaign.getAction());
            ProximityActivity fenceActivity = Robolectric.buildActivity(ProximityActivity.class, campaign).setup().get();
            Intent opened = shadowOf(fenceActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(SEARCH_LINK + "paris-gare-de-lyon"), opened.getData());

            // The visit itself is uploaded by the event sender.
            service.eventSender.flush(0);
            await(() -> uploadedKind("visit", 4916) && uploadedKind("campaign", 4916));

            // An NFC tag: its code is resolved on the server and the tag's action runs.
            Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, new int[0], new Bundle[0], 0L);
            ProximityActivity tagActivity = Robolectric.buildActivity(ProximityActivity.class, nfc(tag, "lyon-part-dieu"))
                    .setup().get();
            // The tag's code is looked up on the server before anything runs, so the test waits
            // for the activity to finish instead of checking right after setup.
            await(() -> tagActivity.isFinishing());
            Intent link = shadowOf(tagActivity).getNextStartedActivity();
            assertNotNull(link);
            assertEquals(Uri.parse(SEARCH_LINK + "lyon-part-dieu"), link.getData());
            // The campaign for this tag is reported under object 4718, not under the tag's code.
            await(() -> uploadedKind("campaign", 4718));

            // A tag the server does not know runs nothing.
            ProximityActivity unknown = Robolectric.buildActivity(ProximityActivity.class, nfc(tag, "nowhere")).setup().get();
            await(() -> unknown.isFinishing());
            // Waiting for finish first makes the empty queue meaningful: the lookup is done and
            // opened nothing.
            assertNull(shadowOf(unknown).getNextStartedActivity());
        } finally {
            controller.destroy();
        }
    }

    /**
     * Builds the intent the platform delivers when it reads an NDEF tag: the tag plus one message
     * holding a single URI record. The last path segment after app-1 is the code the SDK resolves.
     */
    private static Intent nfc(Tag tag, String code) {
        NdefRecord uri = NdefRecord.createUri("http://tags.example/app-1/" + code);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(uri)});
    }

    private static boolean uploadedSource(String source) {
        for (JsonObject event : StubServer.proximityEvents()) {
            if (event.has("source") && source.equals(event.get("source").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Feeds one scan result for the test network at the given signal level and announces it as the
     * system does. It then idles the main looper so the SDK's receiver has run before returning.
     */
    private void scan(int level) throws InterruptedException {
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        results.add(ShadowScanResult.newInstance("wifi-lille-europe", "00:11:22:33:44:55", "[WPA2]", level, 2412));
        shadowOf(wifi).setScanResults(results);
        // Scans closer than half a second apart are skipped.
        Thread.sleep(600);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiVisitEntersDwellsAndExitsWithItsCampaignsAndUploads() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        ServiceController<ProximityService> controller = Robolectric.buildService(ProximityService.class).create()
                .startCommand(0, 1);
        ProximityService service = controller.get();
        try {
            // Schedules the network list load with no delay. The list arrives from the server
            // asynchronously, so the test waits until the test network is known.
            new WifiLoader(app).schedule(0);
            shadowOf(Looper.getMainLooper()).idle();
            WifiNetworkList networks = WifiNetworkList.getInstance(app);
            await(() -> networks.getNetworkBySsid("wifi-lille-europe") != null);

            // First sighting: looked up on the server, then entered; the enter campaign opens.
            scan(-50);
            // Entering needs a server lookup first, hence the waits for both the new state and the
            // started campaign activity.
            await(() -> networks.getNetworkBySsid("wifi-lille-europe").getState() == 1);
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent campaign = shadowOf(app).getNextStartedActivity();
            assertEquals("wifinetwork", campaign.getAction());
            assertEquals(1, campaign.getIntExtra("state", 0));

            // Seen again after its dwell delay (none): dwelling, with no campaign for dwell.
            scan(-60);
            // No wait is needed here: after the second sighting the dwell state is already set
            // once the looper is idle.
            assertEquals(2, networks.getNetworkBySsid("wifi-lille-europe").getState());
            assertEquals(null, shadowOf(app).getNextStartedActivity());

            // Too weak to count as present: exited; its exit campaign waits for its delay.
            scan(-99);
            assertEquals(3, networks.getNetworkBySsid("wifi-lille-europe").getState());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            // The exit campaign is held in DelayedEventQueue instead of being started, so no
            // activity is queued yet and the queue holds one entry.
            assertEquals(1, DelayedEventQueue.getInstance(app).size());

            service.eventSender.flush(0);
            // Each transition uploads an event whose source names it, so all three must arrive.
            await(() -> uploadedSource("swWifiEnter") && uploadedSource("swWifiDwell") && uploadedSource("swWifiExit"));
        } finally {
            controller.destroy();
        }
        // After the service is destroyed the delayed queue is empty, so the pending exit campaign
        // does not outlive the service.
        assertEquals(0, DelayedEventQueue.getInstance(app).size());
    }
}
