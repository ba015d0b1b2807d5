/*
 * Walks the home screen's toolbar menu: from a signed-in home to the settings, its payment cards
 * and the passengers, and from a visitor's home through sign-in to sign-up. The menu helpers idle
 * the main looper before reading the toolbar and refuse to tap a hidden entry. The visitor test
 * passes the sign-up screen's result back to the sign-in screen by hand, since Robolectric does
 * not deliver results between activities it builds.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.HomeActivity;
import com.raldatra.android.PassengersSearchActivity;
import com.raldatra.android.PaymentCardsActivity;
import com.raldatra.android.R;
import com.raldatra.android.SettingsActivity;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.testing.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The app's navigation, the home's menu: to the settings' payment cards and the passengers; a visitor's sign-up. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

    @Before
    public void setUp() {
        SignInTesting.startLibraries();
    }

    @After
    public void tearDown() {
        SignedInUser.signOut();
    }

    /** The menu of the screen's action bar, as its overflow shows it. */
    private static Menu menu(BaseActivity screen) {
        // Idles first so menu work posted by creation has run before the items are read.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) screen.getToolbarView()).getMenu();
    }

    /** Taps the entry of the screen's menu; the screen it starts. */
    public static Intent tap(BaseActivity screen, int entry) {
        // Entries are checked visible first, so a hidden entry fails here instead of being
        // triggered by id.
        assertTrue(menu(screen).findItem(entry).isVisible());
        // performIdentifierAction runs the same handler a tap on the entry would; 0 passes no
        // flags.
        menu(screen).performIdentifierAction(entry, 0);
        // Returns and removes the recorded start, or null if the entry started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails if the intent names another screen before trying to build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void fromTheHomeToThePaymentCardsInTheSettingsThenToThePassengers() throws Exception {
        // A new address on each run, so registering it on the server is not refused as already
        // taken.
        SignInTesting.signInThroughForm("user" + System.nanoTime() + "@example.org");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(menu(home).findItem(R.id.navigation_search).isChecked());
        // A signed-in user's menu has search checked and no sign-in entry.
        assertFalse(menu(home).findItem(R.id.navigation_sign_in).isVisible());

        SettingsActivity settings = open(SettingsActivity.class, tap(home, R.id.navigation_settings));
        ShadowLooper.idleMainLooper();
        // SettingsJobTest.click throws if no row has that title, so a missing payment-cards row
        // fails here.
        SettingsJobTest.click(settings, R.string.ui_settings_paymentCards_title);
        open(PaymentCardsActivity.class, shadowOf(settings).getNextStartedActivity());

        // The same home instance is reused after the settings, so its menu must still work once
        // another screen has started.
        open(PassengersSearchActivity.class, tap(home, R.id.navigation_passengers));
    }

    @Test
    public void aVisitorSignsUpFromTheSignInFormAndEndsSignedIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A visitor's menu hides the passengers entry.
        assertFalse(menu(home).findItem(R.id.navigation_passengers).isVisible());
        AuthenticatorActivity signIn = open(AuthenticatorActivity.class, tap(home, R.id.navigation_sign_in));
        ShadowLooper.idleMainLooper();

        com.raldatra.android.SearchJobTest.tap(signIn.findViewById(R.id.btn_sign_up));
        // The sign-in screen starts sign-up for a result; the record gives the intent it was
        // started with.
        ShadowActivity.IntentForResult signUpIntent = shadowOf(signIn).getNextStartedActivityForResult();
        AuthenticatorActivity signUp = AuthenticationJobTest.signUpForm(signUpIntent.intent, "fay@example.com", "secret123");
        SignInTesting.await(signUp::isFinishing);
        // Hands the sign-up screen's result code and data back to the sign-in screen as the
        // framework would on return.
        shadowOf(signIn).receiveResult(signUpIntent.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());

        assertTrue(signIn.isFinishing());
        // Sign-in finishes with OK once sign-up succeeded, and its account is the one just made.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(signIn.getAccount().isSignedIn());
        assertEquals("fay@example.com", signIn.getAccount().getAccountName());
    }
}
