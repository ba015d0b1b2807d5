/*
 * Checks a signed-in user's settings list: the newsletter toggle reaches the provider's user row,
 * legal notices lead to the licences, and the version row opens the evolution screen on its third
 * click. Each test signs in through the form first, which also stores the user in the provider,
 * and keeps the account to query that row. The click helper finds a row by its title in the list's
 * adapter and performs the list's item click on it, so the activity's own click handling runs.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldatra.android.EvolutionActivity;
import com.raldatra.android.LegalNoticesActivity;
import com.raldatra.android.LicensesActivity;
import com.raldatra.android.R;
import com.raldatra.android.SettingsActivity;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.preference.Preference;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.testing.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Job 2: the settings list of a signed-in user: a toggle saved for sync, legal notices and licences, the hidden version screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Set in setUp before each test; its user id picks the provider row the newsletter test reads.
     */
    private Account2 account;

    /** Signed in through the sign-in form, which also stores the user in the provider. */
    @Before
    public void setUp() throws Exception {
        SignInTesting.startLibraries();
        account = SignInTesting.signInThroughForm("user" + System.nanoTime() + "@example.org");
    }

    @After
    public void tearDown() {
        SignedInUser.signOut();
    }

    /** Clicks the row of that title as a tap on the list does. */
    static void click(Activity activity, int title) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && activity.getString(title).contentEquals(((Preference) item).getTitle())) {
                // A fresh row view is built for the click, so the row need not be on screen.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idles after the click so work the click posted, such as a provider write or a
                // started screen, has run before the caller checks it.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    @Test
    public void newsletterToggleIsSavedForSyncAndLegalNoticesLeadToTheLicences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.settingsIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();

        click(settings, R.string.ui_settings_newsletter_title);
        // Reads one column of this user's row; the try closes the cursor even when an assertion
        // fails.
        try (Cursor user = settings.getContentResolver().query(ProviderContract.Users.forId(account.getUserId()),
                new String[]{"user_wants_newsletter"}, null, null, null)) {
            assertTrue(user.moveToFirst());
            // Stored as 1 means the toggle turned the newsletter on for this user, ready to be
            // synced.
            assertEquals(1, user.getInt(0));
        }

        click(settings, R.string.ui_settings_legalNotices_title);
        Intent legal = shadowOf(settings).getNextStartedActivity();
        assertEquals(LegalNoticesActivity.class.getName(), legal.getComponent().getClassName());
        LegalNoticesActivity notices = Robolectric.buildActivity(LegalNoticesActivity.class, legal).setup().get();
        click(notices, R.string.ui_settings_legalNotices_openSourceLicenses_title);
        Intent licences = shadowOf(notices).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), licences.getComponent().getClassName());
        // The licences screen must build and show its content view.
        assertNotNull(Robolectric.buildActivity(LicensesActivity.class, licences).setup().get().findViewById(R.id.content));
    }

    @Test
    public void threeQuickTapsOnTheVersionOpenTheEvolutionScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.settingsIntent(RuntimeEnvironment.getApplication())).setup().get();
        click(settings, R.string.ui_settings_version_title);
        click(settings, R.string.ui_settings_version_title);
        // Two clicks start nothing; only the third opens the evolution screen. The clicks run
        // without advancing the clock, so they count as quick.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        click(settings, R.string.ui_settings_version_title);
        Intent evolution = shadowOf(settings).getNextStartedActivity();
        assertEquals(EvolutionActivity.class.getName(), evolution.getComponent().getClassName());
        // The app's version name and code.
        ArrayList<View> version = new ArrayList<>();
        // Collects every view in the evolution screen's window showing that exact text; exactly
        // one must match.
        Robolectric.buildActivity(EvolutionActivity.class, evolution).setup().get().getWindow().getDecorView()
                .findViewsWithText(version, "Version 87 (8701)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, version.size());
    }
}
