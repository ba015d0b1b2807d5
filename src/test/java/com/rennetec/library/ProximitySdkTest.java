package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProximitySdkTest {

    /** Campaign data for one fence and one tag; uploads are recorded. Answers follow the path asked. */
    private HttpServer server;
    private final List<JSONObject> uploaded = new CopyOnWriteArrayList<>();
    private Application app;

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String body = "{}";
        int status = 200;
        if (path.equals("/sdk/fences")) {
            body = "{\"tracking\":2,\"fences\":[{\"id\":7,\"name\":\"Station\",\"lat\":48.84,\"lng\":2.37,\"radius\":150,"
                    + "\"events\":[{\"id\":70,\"type\":1,\"action\":{\"type\":1,\"params\":{\"uri\":\"https://offers.example/station\"}}}]}]}";
        } else if (path.equals("/sdk/wifi")) {
            body = "{\"tracking\":2,\"networks\":[{\"id\":5,\"ssid\":\"CafeWifi\"}]}";
        } else if (path.equals("/sdk/wifi/CafeWifi")) {
            body = "{\"id\":5,\"name\":\"Cafe\",\"offer_state\":1,\"dwell\":0,\"events\":["
                    + "{\"type\":1,\"action\":{\"type\":1,\"params\":{\"uri\":\"https://offers.example/cafe\"}}},"
                    + "{\"type\":3,\"delay\":60,\"action\":{\"type\":1,\"params\":{\"uri\":\"https://offers.example/bye\"}}}]}";
        } else if (path.startsWith("/sdk/tags/")) {
            String code = path.substring("/sdk/tags/".length());
            body = "{\"id\":" + code.length() + ",\"name\":\"Tag " + code + "\",\"events\":[{\"type\":1,"
                    + "\"action\":{\"type\":2,\"params\":{\"number\":\"" + code + "\"}}}]}";
        } else if (path.equals("/sdk/events") && "POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                JSONArray events = new JSONObject(bytes.toString("UTF-8")).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    uploaded.add(events.getJSONObject(i));
                }
            } catch (org.json.JSONException e) {
                status = 400;
            }
        } else if (!path.equals("/sdk/installs")) {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DebugFlags.appId = "app-1";
        DebugFlags.apiKey = "key";
        DebugFlags.apiSecret = "secret";
        DebugFlags.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        DebugFlags.baseUrl = null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean uploadedKind(String kind, int objectId) {
        for (JSONObject event : uploaded) {
            if (kind.equals(event.optString("kind")) && event.optInt("object_id") == objectId) {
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
        // Boot: the manifest receiver starts the service with the bootstrap command.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProximityService.class.getName(), started.getComponent().getClassName());
        assertEquals("bootstrap", started.getStringExtra("command"));

        ServiceController<ProximityService> controller = Robolectric.buildService(ProximityService.class, started).create()
                .startCommand(0, 1);
        ProximityService service = controller.get();
        try {
            // Play services connected: the fences load from the SDK server.
            service.onConnected(null);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
            await(() -> FenceList.getInstance(app).getCount() == 1);

            // A geofence enter, as Play services delivers it, goes through the forwarding service.
            Robolectric.buildIntentService(ReceiveTransitionsIntentService.class,
                    geofenceEvent("7", Geofence.GEOFENCE_TRANSITION_ENTER)).create().handleIntent();
            Intent transition = shadowOf(app).getNextStartedService();
            assertEquals("geofence-transition", transition.getAction());
            controller.withIntent(transition).startCommand(0, 2);
            assertEquals(1, FenceList.getInstance(app).getFence("7").getState());

            // Its campaign opens in the activity, which runs the action and reports it.
            Intent campaign = shadowOf(app).getNextStartedActivity();
            assertEquals("fence", campaign.getAction());
            ProximityActivity fenceActivity = Robolectric.buildActivity(ProximityActivity.class, campaign).setup().get();
            Intent opened = shadowOf(fenceActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse("https://offers.example/station"), opened.getData());

            // The visit itself is uploaded by the event sender.
            service.eventSender.flush(0);
            await(() -> uploadedKind("visit", 7) && uploadedKind("campaign", 7));

            // An NFC tag: its code is resolved on the server and the tag's action runs.
            NdefRecord uri = NdefRecord.createUri("http://tags.example/app-1/POSTER42");
            Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, new int[0], new Bundle[0], 0L);
            Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(uri)});
            ProximityActivity tagActivity = Robolectric.buildActivity(ProximityActivity.class, nfc).setup().get();
            await(() -> tagActivity.isFinishing());
            Intent dial = shadowOf(tagActivity).getNextStartedActivity();
            assertNotNull(dial);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:POSTER42", dial.getDataString());
            await(() -> uploadedKind("campaign", "POSTER42".length()));
        } finally {
            controller.destroy();
        }
    }

    private boolean uploadedSource(String source) {
        for (JSONObject event : uploaded) {
            if (source.equals(event.optString("source"))) {
                return true;
            }
        }
        return false;
    }

    private void scan(int level) throws InterruptedException {
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        results.add(ShadowScanResult.newInstance("CafeWifi", "00:11:22:33:44:55", "[WPA2]", level, 2412));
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
            new WifiLoader(app).schedule(0);
            shadowOf(Looper.getMainLooper()).idle();
            WifiNetworkList networks = WifiNetworkList.getInstance(app);
            await(() -> networks.getNetworkBySsid("CafeWifi") != null);

            // First sighting: looked up on the server, then entered; the enter campaign opens.
            scan(-50);
            await(() -> networks.getNetworkBySsid("CafeWifi").getState() == 1);
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent campaign = shadowOf(app).getNextStartedActivity();
            assertEquals("wifinetwork", campaign.getAction());
            assertEquals(1, campaign.getIntExtra("state", 0));

            // Seen again after its dwell delay (none): dwelling, with no campaign for dwell.
            scan(-60);
            assertEquals(2, networks.getNetworkBySsid("CafeWifi").getState());
            assertEquals(null, shadowOf(app).getNextStartedActivity());

            // Too weak to count as present: exited; its exit campaign waits for its delay.
            scan(-99);
            assertEquals(3, networks.getNetworkBySsid("CafeWifi").getState());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            assertEquals(1, DelayedEventQueue.getInstance(app).size());

            service.eventSender.flush(0);
            await(() -> uploadedSource("swWifiEnter") && uploadedSource("swWifiDwell") && uploadedSource("swWifiExit"));
        } finally {
            controller.destroy();
        }
        assertEquals(0, DelayedEventQueue.getInstance(app).size());
    }
}
