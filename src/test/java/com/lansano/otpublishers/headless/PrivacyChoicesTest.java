/*
 * Opens SettingsActivity, clicks the "Privacy choices" preference, and answers the dialog it
 * shows. It then checks the GoogleAnalytics app opt-out flag after each answer. The negative
 * answer comes first, so the flag changing to true shows the dialog took effect; the positive
 * answer must then turn it back off.
 */
package com.lansano.otpublishers.headless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.raldatra.android.SettingsActivity;
import com.raldatra.android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The consent SDK's preference centre, where the program shows it: Settings, "Privacy choices". */
@RunWith(RobolectricTestRunner.class)
public class PrivacyChoicesTest {

    private static void choose(SettingsActivity settings, int button) {
        ListView list = settings.findViewById(android.R.id.list);
        // Every row whose title is exactly "Privacy choices" is clicked; contentEquals compares
        // the String with the CharSequence title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Privacy choices".contentEquals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Assumes the click has just shown a dialog, so the latest dialog is the consent one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs the work posted by the button handler before the caller reads the opt-out flag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theConsentChosenInSettingsTurnsAnalyticsOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.settingsIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        // The flag is read on this instance after each choice.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(settings);

        choose(settings, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(analytics.getAppOptOut());
        choose(settings, DialogInterface.BUTTON_POSITIVE);
        assertFalse(analytics.getAppOptOut());
    }
}
