/*
 * Checks that a request refused with 401 signs the user out. The app removes the Android account,
 * becomes a visitor, and starts the sign-in screen marked as coming from a sign-out. That screen
 * is built as a subclass that keeps the task stack it starts. Pressing the visitor button must put
 * HomeActivity first in that stack.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseApplication;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.testing.SignedInUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: a token the server refuses signs the user out; the sign-in screen lets them go on as a visitor. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    @Before
    public void setUp() {
        SignInTesting.startLibraries();
    }

    @After
    public void tearDown() {
        SignedInUser.signOut();
    }

    /** Keeps the task stack the sign-in screen starts (Robolectric records no start of a TaskStackBuilder). */
    public static class Authenticator extends AuthenticatorActivity {
        /**
         * Stays null until the screen starts a stack of activities; then holds the intents in
         * order.
         */
        Intent[] started;

        @Override
        public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
            started = intents;
            return 0;
        }
    }

    @Test
    public void aRefusedTokenRemovesTheAccountAndTheUserGoesOnAsAVisitor() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Signs in directly, without the form, and the account count confirms one account is
        // stored.
        Account2 account = SignedInUser.signIn();
        assertEquals(1, AuthenticationJobTest.accounts());

        account.setAuthToken("revoked");
        // The changed token makes the server answer 401 to a user request.
        assertEquals(401, account.getApiClient().getUser(NotificationSource.APP, null).execute().code());
        // Idles so the app's handling of the refusal, posted to the main looper, runs before the
        // account is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, AuthenticationJobTest.accounts());
        assertTrue(app.getAccount().isVisitor());

        // The app itself starts the sign-in screen, flagged as following a sign-out.
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertTrue(signIn.getBooleanExtra("com.raldatra.android.extra.FROM_SIGN_OUT", false));
        // Built as the subclass so the stack started by the visitor button is kept instead of
        // lost.
        Authenticator activity = Robolectric.buildActivity(Authenticator.class, signIn).setup().get();
        ShadowLooper.idleMainLooper();
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.visitor));
        // The first intent of the stack must be HomeActivity.
        assertEquals(HomeActivity.class.getName(), activity.started[0].getComponent().getClassName());
    }
}
