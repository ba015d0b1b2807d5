/*
 * Drives the app's data provider through the ContentResolver with ProviderContract URIs. setUp
 * stores one user and two passengers that point at it, so every test starts from a user with two
 * passengers. The tests cover reading by id and through the user's passenger list, deletes and
 * updates marked withNeedSyncToNetwork, refused query parameters, and the delete on the authority
 * root that empties everything.
 */
package com.raldatra.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptainProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues user = new ContentValues();
        user.put("user_id", "u1");
        user.put("user_email", "ada@example.org");
        resolver.insert(ProviderContract.Users.usersUri, user);
        for (String id : new String[]{"p1", "p2"}) {
            ContentValues passenger = new ContentValues();
            passenger.put("passenger_id", id);
            passenger.put("passenger_user_id", "u1");
            passenger.put("passenger_first_name", id);
            resolver.insert(ProviderContract.Passengers.passengersUri, passenger);
        }
    }

    /**
     * Closes the cursor in finally, so it is released even when getCount throws.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void userDataIsStoredAndReadByUri() {
        Cursor user = resolver.query(ProviderContract.Users.forId("u1"), new String[]{"user_email"}, null, null, null);
        user.moveToFirst();
        assertEquals("ada@example.org", user.getString(0));
        user.close();
        // passengersUri lists passengers by their passenger_user_id, so both rows from setUp
        // appear.
        assertEquals(2, count(resolver.query(ProviderContract.Users.passengersUri("u1"), null, null, null, null)));
    }

    @Test
    public void deleteToSyncOnlyFlagsTheRowAndHidesIt() {
        // A delete marked for sync keeps the row and reports one row affected.
        int rows = resolver.delete(ProviderContract.withNeedSyncToNetwork(ProviderContract.Passengers.forId("p1")), null, null);

        assertEquals(1, rows);
        // The user's passenger list now hides p1. The raw URI, which skips that filter, still
        // finds p1 with sync_deleted_locally set to 1.
        assertEquals(1, count(resolver.query(ProviderContract.Users.passengersUri("u1"), null, null, null, null)));
        Cursor raw = resolver.query(ProviderContract.Passengers.rawUri(), new String[]{"sync_deleted_locally"},
                "passenger_id = ?", new String[]{"p1"}, null);
        raw.moveToFirst();
        assertEquals(1, raw.getInt(0));
        raw.close();
    }

    @Test
    public void updateToSyncRecordsTheChangedSettingsOnlyOnUsers() {
        ContentValues values = new ContentValues();
        values.put("user_wants_newsletter", 1);
        resolver.update(ProviderContract.withNeedSyncToNetwork(ProviderContract.Users.forId("u1")), values, null, null);
        values = new ContentValues();
        values.put("user_wants_ics", 0);
        resolver.update(ProviderContract.withNeedSyncToNetwork(ProviderContract.Users.forId("u1")), values, null, null);

        Cursor user = resolver.query(ProviderContract.Users.usersUri, new String[]{"sync_updated_mask"}, null, null, null);
        user.moveToFirst();
        // Each synced update ORs one bit per changed setting into sync_updated_mask, so the two
        // updates together leave 2 | 4, which is 6.
        assertEquals(2 | 4, user.getInt(0));
        user.close();
        Uri passenger = ProviderContract.withNeedSyncToNetwork(ProviderContract.Passengers.forId("p1"));
        // Users is the only table that takes a sync-marked update; the same URI form on a
        // passenger throws UnknownUriException.
        assertThrows(UnknownUriException.class, () -> resolver.update(passenger, new ContentValues(), null, null));
    }

    @Test
    public void unknownParametersAreRefusedAndTheRootDeleteWipesAll() {
        Uri bad = ProviderContract.Passengers.passengersUri.buildUpon().appendQueryParameter("limit", "1").build();
        // A query parameter the provider does not know, here limit, makes it throw instead of
        // being ignored.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(bad, null, null));

        resolver.delete(ProviderContract.authorityUri, null, null);
        assertEquals(0, count(resolver.query(ProviderContract.Users.usersUri, null, null, null, null)));
    }
}
