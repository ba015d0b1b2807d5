/*
 * Opens the settings with no account current and reads the titles of the list's Preference rows.
 * It checks that the currency row comes first and the legal notices follow, while profile and
 * newsletter rows, which need an account, are absent.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldatra.android.R;
import com.raldatra.android.SettingsActivity;
import com.raldatra.android.preference.Preference;
import com.raldatra.android.testing.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A visitor's settings hold no account rows: currency and privacy under the main title, then the about rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVisitorTest {

    @Test
    public void aVisitorSeesNoAccountRows() {
        // No account current (the accounts module outlives a test).
        SignedInUser.signOut();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.settingsIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Only Preference items are collected, so rows of other types do not shift the index of
        // the first title.
        ListAdapter adapter = ((ListView) settings.findViewById(android.R.id.list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference) {
                titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
            }
        }
        // The currency row must come first.
        assertEquals(settings.getString(R.string.ui_settings_currency_title), titles.get(0));
        assertTrue(titles.contains(settings.getString(R.string.ui_settings_legalNotices_title)));
        // Account rows such as profile and newsletter must not appear for a visitor.
        assertFalse(titles.contains(settings.getString(R.string.ui_settings_profile_title)));
        assertFalse(titles.contains(settings.getString(R.string.ui_settings_newsletter_title)));
    }
}
