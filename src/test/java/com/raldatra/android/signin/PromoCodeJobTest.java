/*
 * Follows a promo code from entry to confirmation through UserGodparentActivity. For a visitor
 * opening a promo-code link, the screen starts sign-up with the code as an extra, and the new
 * account's sign-up goes on to PromoCodeConfirmationActivity. For a signed-in user, the code typed
 * into the field is sent on done, and the confirmation's dialog shows the code and its coupon
 * before leading home.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.UserGodparentActivity;
import com.raldatra.android.promo.PromoCodeConfirmationActivity;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: a promo code entered by a signed-in user is confirmed with its coupon; a /promocode/ link asks a visitor to sign up first. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeJobTest {

    @Before
    public void setUp() {
        SignInTesting.startLibraries();
    }

    @After
    public void tearDown() {
        SignedInUser.signOut();
    }

    @Test
    public void aLinkOpenedByAVisitorGoesToSignUpWithItsCodeThenToItsConfirmation() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.railbooking.example/promocode/WELCOME10"));
        UserGodparentActivity activity = Robolectric.buildActivity(UserGodparentActivity.class, link).setup().get();
        // The visitor's link must start the sign-up form at once, carrying the link's code.
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("WELCOME10", signUp.getStringExtra("com.raldatra.android.extra.PROMO_CODE"));

        // The sign-up form carries the code; the new account's coupon is confirmed.
        AuthenticatorActivity form = AuthenticationJobTest.signUpForm(signUp, "user" + System.nanoTime() + "@example.org", "secret123");
        // peekNextStartedActivity leaves the start recorded, so getNextStartedActivity on the next
        // line still finds it.
        SignInTesting.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(PromoCodeConfirmationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnteredCodeIsConfirmedWithItsCoupon() throws Exception {
        String email = "user" + System.nanoTime() + "@example.org";
        AuthenticationJobTest.registerOnServer(email);
        AuthenticatorActivity signIn = AuthenticationJobTest.signInForm(email, "secret123");
        // Waiting for the sign-in screen to finish makes the account current before the promo-code
        // screen opens.
        SignInTesting.await(signIn::isFinishing);

        UserGodparentActivity activity = Robolectric.buildActivity(UserGodparentActivity.class,
                UserGodparentActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        ((FloatingHintEditText) activity.findViewById(R.id.invitation_code)).setText("WELCOME10");
        // Calls the done handler with the screen's own bar, as pressing done on it would.
        activity.onDone(activity.getDiscardDoneBar());
        // The server grants the code's welcome coupon; the app shows it confirmed.
        SignInTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        PromoCodeConfirmationActivity confirmation = Robolectric.buildActivity(PromoCodeConfirmationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Idles so the dialog the confirmation screen shows on creation is up before it is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Promo code WELCOME10", ((TextView) dialog.findViewById(R.id.promo_caption)).getText().toString());
        // Both texts come from the server's coupon for the code, formatted by the app.
        assertEquals("€10.00 off your next trip", ((TextView) dialog.findViewById(R.id.promo_title)).getText().toString());

        com.raldatra.android.SearchJobTest.tap(dialog.findViewById(R.id.promo_button));
        // The dialog's button leads home.
        assertEquals(HomeActivity.class.getName(), shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
    }
}
