/*
 * Exercises the proximity library's entry points one at a time: the intent service that forwards
 * geofence transitions, the receiver that starts the service or stores an install referrer, the
 * configuration activity, and service start-up without a secret. Each test builds the platform
 * intent by hand. It then reads the results from the shadow application's started-service queue or
 * from the singletons and static fields the library shares.
 */
package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProximityRulesTest {

    /**
     * Packs a Geofence the way Play services puts fences into a transition intent: written to a
     * Parcel, marshalled to a byte array, then the Parcel is recycled once the bytes are out.
     */
    private static byte[] marshalled(String requestId) {
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(1, 2, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Sends one transition intent with a fence per id and runs the intent service's handler on the
     * test thread. Any forwarded start is therefore queued by the time this returns.
     */
    private static void transitions(int transition, int errorCode, String... ids) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (String id : ids) {
            list.add(marshalled(id));
        }
        // These are the extras that Play services' GeofencingEvent.fromIntent reads; an error code
        // of -1 counts as no error.
        Intent intent = new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("gms_error_code", errorCode);
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void geofenceTransitionsAreForwardedOnePerFenceUnlessInvalidOrFailed() {
        Application app = RuntimeEnvironment.getApplication();
        transitions(Geofence.GEOFENCE_TRANSITION_EXIT, -1, "3", "4");
        for (String id : new String[] {"3", "4"}) {
            Intent forwarded = shadowOf(app).getNextStartedService();
            assertEquals("geofence-transition", forwarded.getAction());
            assertEquals(id, forwarded.getStringExtra("id"));
            assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, forwarded.getIntExtra("transition", 0));
        }
        // An error code other than -1, or a transition value that is none of the Geofence
        // transition constants (8), must forward nothing, as the null below shows.
        transitions(Geofence.GEOFENCE_TRANSITION_EXIT, 1000, "5");
        transitions(8, -1, "6");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceStartsOnlyWhenAutoStartIsOnAndReferrerIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With auto-start off, a power-connected broadcast starts nothing. The finally block turns
        // auto-start back on so that the unlock broadcast below can start ProximityService.
        ProximitySettings.getInstance().setServiceAutoStart(false);
        try {
            new ProximityServiceManager().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            ProximitySettings.getInstance().setServiceAutoStart(true);
        }
        new ProximityServiceManager().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(ProximityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        InstallParams.clear(app);
        new ProximityServiceManager().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=poster&utm_campaign=spring%20sale"));
        // The referrer's parameters appear asynchronously. This loop polls InstallTracker for up
        // to about two seconds (200 waits of 10 ms) before asserting.
        for (int i = 0; i < 200 && !InstallTracker.getInstance().getParams().containsKey("utm_source"); i++) {
            Thread.sleep(10);
        }
        // The stored value comes back URL-decoded (spring%20sale becomes spring sale), and the
        // same keys reach both the InstallParams storage and the tracker.
        assertEquals("spring sale", InstallParams.load(app).get("utm_campaign"));
        assertEquals("poster", InstallTracker.getInstance().getParams().get("utm_source"));
    }

    @Test
    public void configurationIntentAppliesMapsAndPairsButNotUnmatchedValues() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> config = new HashMap<>();
        config.put("APPLICATION_ID", "app-9");
        config.put("API_KEY", "k9");
        Robolectric.buildActivity(ProximityActivity.class,
                new Intent("proximity-service-configuration").putExtra("proximity-service-configuration", config)).setup();
        // Idling the main looper runs anything the configuration left queued there before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app-9", DebugFlags.appId);
        assertEquals("k9", DebugFlags.apiKey);
        assertEquals("app-9", InstallParams.load(app).get("APPLICATION_ID"));

        // With clearValues set and an odd-length configValues array, load afterwards returns null,
        // so nothing is stored.
        Robolectric.buildActivity(ProximityActivity.class, new Intent("proximity-service-configuration")
                .putExtra("clearValues", true).putExtra("configValues", new String[] {"region", "north", "odd"})).setup();
        assertNull(InstallParams.load(app));
        // An even-length array is read as key then value, so region=north is stored and also
        // reaches InstallTracker.
        Robolectric.buildActivity(ProximityActivity.class, new Intent("proximity-service-configuration")
                .putExtra("configValues", new String[] {"region", "north"})).setup();
        assertEquals("north", InstallParams.load(app).get("region"));
        assertTrue(InstallTracker.getInstance().getParams().containsKey("region"));
    }

    @Test
    public void serviceWithoutCredentialsStopsItselfAndMonitorsNothing() {
        // With a null apiSecret the service stops itself during create. When asked to start, it
        // answers START_NOT_STICKY, so the platform will not recreate it after killing it.
        DebugFlags.apiSecret = null;
        ProximityService service = Robolectric.buildService(ProximityService.class).create().get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
    }
}
