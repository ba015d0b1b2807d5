/*
 * Checks that on-device indexing follows the signed-in account. After a trip is booked and the
 * main looper is advanced, the index holds one train reservation; after sign-out it is empty.
 * GoogleApiAvailability is shadowed to report Play services as present, and the private map inside
 * FirebaseAppIndex is read by reflection.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.testing.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IndexingJobTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class IndexingJobTest {

    /** A device with Google Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always reports success, whatever the context.
            return ConnectionResult.SUCCESS;
        }
    }

    /** What the on-device index holds (the stand-in keeps it by url). */
    @SuppressWarnings("unchecked")
    private static List<Bundle> indexed() throws ReflectiveOperationException {
        // The "index" field is private, hence setAccessible; the map is read from the instance
        // that getInstance(null) returns.
        java.lang.reflect.Field index = FirebaseAppIndex.class.getDeclaredField("index");
        index.setAccessible(true);
        List<Bundle> all = new ArrayList<>();
        for (Indexable indexable : ((Map<String, Indexable>) index.get(FirebaseAppIndex.getInstance(null))).values()) {
            // Each entry is turned into a Bundle so that the test can read its type, name and url
            // keys.
            all.add(indexable.toBundle());
        }
        return all;
    }

    @Test
    public void reservationsOfTheSignedInUserAreIndexedAndDroppedOnSignOut() throws Exception {
        TripsFixture.startWorkManager();
        Account2 account = TripsFixture.signIn();
        TripsFixture.bookTrip(account, true);
        // The application's indexing follows the account and the provider (a refresh a second after a change).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        List<Bundle> indexed = indexed();
        assertEquals(1, indexed.size());
        assertEquals("TrainReservation", indexed.get(0).getString("type"));
        assertTrue(indexed.get(0).getString("name"), indexed.get(0).getString("name").contains("Paris Gare de Lyon"));
        // The single entry's url must end with "/outward".
        assertTrue(indexed.get(0).getString("url"), indexed.get(0).getString("url").endsWith("/outward"));

        SignedInUser.signOut();
        // Two seconds again, which covers the refresh a second after the sign-out change, before
        // the index is expected to be empty.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, indexed().size());
    }
}
