/*
 * Checks the app-wide AppPreferences singleton and the per-user UserPreferences stores under
 * Robolectric. Before each test the app store is reset by reflection. It is therefore built again
 * and runs its first-start copy from the legacy push-registration preferences file. User stores
 * are cached per user id, and clear() drops both the cached instance and its values.
 */
package com.raldatra.android.content;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Before;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The store is a process-wide singleton: each test starts from a fresh one, as a new install would. */
    @Before
    public void forgetTheStore() throws Exception {
        // Clearing the private static instance field makes the next getInstance build a new store.
        // This depends on the field keeping exactly that name.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void legacyPushRegistrationIsCarriedIntoTheAppStore() {
        // commit() writes synchronously, so the legacy values are on disk before getInstance reads
        // them.
        context.getSharedPreferences("GcmRegistrationService", Context.MODE_PRIVATE).edit()
                .putString("prefs:registrationId", "token-1")
                .putInt("prefs:lastAppVersion", 8700)
                .commit();

        AppPreferences prefs = AppPreferences.getInstance(context);

        // Keys are renamed during the copy: registrationId becomes gcmRegistrationId, and
        // lastAppVersion becomes gcmLastAppVersion.
        assertEquals("token-1", prefs.getString("prefs:gcmRegistrationId", null));
        assertEquals(8700, prefs.getInt("prefs:gcmLastAppVersion", 0));
        // The default passed is true, so a false result proves the new store actually wrote the
        // first-launch flag as false.
        assertFalse(prefs.getBoolean("prefs:firstLaunchDone", true));
    }

    @Test
    public void userStoreIsSharedPerUserAndClearingDropsIt() {
        UserPreferences first = UserPreferences.getInstance(context, "u1");
        assertSame(first, UserPreferences.getInstance(context, "u1"));
        assertNotSame(first, UserPreferences.getInstance(context, "u2"));
        // A new user store starts with the companion on.
        assertTrue(first.readBoolean("prefs:companionEnabled"));

        // The value is switched off before clear(). Reading true afterwards then shows the new
        // store starts from defaults, not from the old values.
        first.edit().putBoolean("prefs:companionEnabled", false).apply();
        first.clear();

        // After clear, getInstance for the same user returns a different object, so the cached
        // entry was removed as well.
        UserPreferences second = UserPreferences.getInstance(context, "u1");
        assertNotSame(first, second);
        assertTrue(second.readBoolean("prefs:companionEnabled"));
    }
}
