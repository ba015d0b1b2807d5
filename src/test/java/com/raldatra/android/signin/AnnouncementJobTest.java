/*
 * Checks which screen a launcher start of HomeActivity opens before home, depending on flags kept
 * in AppPreferences: the onboarding, the rebranding, or what's new. Each test writes those flags
 * first, launches, and reads the start the shadow recorded. It then builds that screen from the
 * same intent, presses its button, and launches again to check that the screen is gone. Every
 * launch goes through the one helper, so all tests reach home the same way.
 */
package com.raldatra.android.signin;

import static com.raldatra.android.signin.SignInTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.RebrandingActivity;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.content.ApplicationUpdatedReceiver;
import com.raldatra.android.feature.whats_new.WhatsNewActivity;
import com.raldatra.android.feature.onboarding.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: what the launcher's start shows before home: the onboarding once, an unacknowledged rebranding, what's new. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobTest {

    /**
     * Builds HomeActivity from a MAIN/LAUNCHER intent; setup() runs create, start and resume, so a
     * start decided in any of them is recorded before the activity is returned.
     */
    private static HomeActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomeActivity.class, main).setup().get();
    }

    @Test
    public void firstLaunchShowsTheOnboardingOnceThenSearchGoesHome() throws Exception {
        // A fresh install (the preference store outlives a test).
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).edit().putBoolean("prefs:firstLaunchDone", false).apply();
        HomeActivity home = launch();
        // getNextStartedActivity removes the start it returns, so each launch's start can be read
        // only once.
        Intent onboarding = shadowOf(home).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // Home finishes instead of staying below the onboarding, so backing out of the onboarding
        // does not land on home.
        assertTrue(home.isFinishing());

        // The onboarding is built from the intent home started, so whatever extras home put in
        // reach it unchanged.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        // The view is looked up once, before the wait, so the polled lambda reads the same
        // TextView that the assertion checks.
        TextView title = activity.findViewById(R.id.title);
        // Without a known location the language of the device picks the title.
        await(() -> title.getText().length() > 0);
        assertEquals(activity.getString(R.string.ui_onboarding_title_default), title.getText().toString());
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_search));
        // Finishing the onboarding must start HomeActivity itself, not just close the onboarding.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next launch goes straight home.
        HomeActivity second = launch();
        // Null means the second launch started nothing, so what the onboarding stored keeps it
        // from showing again.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void anUnacknowledgedRebrandingShowsUntilItsButtonIsPressed() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // firstLaunchDone is true so the onboarding branch is skipped and the unacknowledged
        // rebranding is what the launch meets.
        preferences.edit().putBoolean("prefs:firstLaunchDone", true).putBoolean("prefs:isRebrandingAcknowledged", false).apply();

        Intent rebranding = shadowOf(launch()).getNextStartedActivity();
        assertEquals(RebrandingActivity.class.getName(), rebranding.getComponent().getClassName());
        RebrandingActivity activity = Robolectric.buildActivity(RebrandingActivity.class, rebranding).setup().get();
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.rebranding_ok));
        // The OK button must close the rebranding screen as well as record the acknowledgement
        // checked by the relaunch below.
        assertTrue(activity.isFinishing());

        // A relaunch that starts nothing shows the acknowledgement was persisted in the
        // preferences.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void anUpdateShowsWhatsNewOnTheNextLaunchUntilNeverAgainIsChosen() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // With the rebranding key removed, the assertion below requires that the launch goes to
        // what's new and not to the rebranding.
        preferences.edit().putBoolean("prefs:firstLaunchDone", true).remove("prefs:isRebrandingAcknowledged")
                .putInt("prefs:previousAppVersion", 8700).apply();
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        // The receiver is called directly with the package-replaced action, as the system would
        // after an update; it works from the previous version stored just before.
        new ApplicationUpdatedReceiver().onReceive(RuntimeEnvironment.getApplication(), replaced);

        Intent whatsNew = shadowOf(launch()).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), whatsNew.getComponent().getClassName());
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class, whatsNew).setup().get();
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.dont_show_again));
        // Choosing never again must close the screen.
        assertTrue(activity.isFinishing());

        // The previous version is written back and the receiver run again to repeat the update, so
        // the null start proves the choice outlives a later update.
        preferences.edit().putInt("prefs:previousAppVersion", 8700).apply();
        new ApplicationUpdatedReceiver().onReceive(RuntimeEnvironment.getApplication(), replaced);
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }
}
