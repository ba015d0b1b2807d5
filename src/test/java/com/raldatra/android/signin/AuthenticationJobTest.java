/*
 * Drives the app's authentication screen through sign-up, sign-in, password reset from a mailed
 * link and company sign-in detection, checking each outcome through the latest toast, the number
 * of accounts of type "com.raldatra" in the account manager, or the next activity the screen
 * starts. Helpers register users directly through the API client and fill and submit the sign-in
 * and sign-up forms without waiting, so each test awaits its own result. Several tests assert zero
 * or one account, so they rely on no account being left over from an earlier test.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.raldatra.android.signin.SignInTesting.await;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.R;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


/** Job 1: sign up, sign in, forgotten password, through AuthenticatorActivity's forms against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationJobTest {

    @Before
    public void setUp() {
        // Runs before each test, so every form opened below works with what SignInTesting starts.
        SignInTesting.startLibraries();
    }

    @After
    public void tearDown() {
        // As an @After method, this runs after each test, failed ones included.
        SignedInUser.signOut();
    }

    /**
     * Tests assert this is 0 after a refused form and await 1 after an accepted one.
     */
    static int accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.raldatra").length;
    }

    /** A user known to the server only (signed up through the app's API client, no Android account yet). */
    static void registerOnServer(String email) throws Exception {
        // The password "secret123" is the one later sign-ins in these tests succeed with.
        SignupRequest request = SignupRequest.builder().setEmail(email).setPassword("secret123")
                .setFirstName("Ana").setLastName("Lopez").build();
        // Only the call's success is asserted; no Android account comes from it, which is why
        // accounts() is still 0 afterwards.
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication(), null).signUp(request).execute().isSuccessful());
    }

    /**
     * Opens a fresh sign-in form, fills both fields and taps sign in, returning at once, so
     * callers await the toast or the account.
     */
    static AuthenticatorActivity signInForm(String email, String password) {
        Intent intent = AuthenticatorActivity.createSignInLaunchIntent(RuntimeEnvironment.getApplication());
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        // Lets the screen's queued main-thread work run before the fields are looked up and
        // filled.
        ShadowLooper.idleMainLooper();
        ((FloatingHintAutoCompleteTextView) activity.findViewById(R.id.field_email)).setText(email);
        ((FloatingHintEditText) activity.findViewById(R.id.field_password)).setText(password);
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_sign_in));
        return activity;
    }

    @Test
    public void wrongPasswordShowsTheServersMessageThenTheRightOneSignsIn() throws Exception {
        registerOnServer("bo@example.com");

        // The first attempt must end with the server's message and no account.
        signInForm("bo@example.com", "wrong-password");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, accounts());

        // A second form with the right password; exactly one account must appear before the form
        // finishes.
        AuthenticatorActivity activity = signInForm("bo@example.com", "secret123");
        await(() -> accounts() == 1);
        await(activity::isFinishing);
    }

    @Test
    public void forgottenPasswordThenTheMailedLinkSetsANewOne() throws Exception {
        registerOnServer("cy@example.com");
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class,
                AuthenticatorActivity.createSignInLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        // "Forgotten password" within a second of typing the address: the sign-in form's address check goes with its view.
        ((FloatingHintAutoCompleteTextView) activity.findViewById(R.id.field_email)).setText("cy@example.com");
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_password_lost));
        // Advances the looper two seconds of simulated time so delayed work from the typed address
        // runs after the form has already switched.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_request_reset_password));
        // Polls until a reset token has been mailed for this address; the link below is built from
        // that token.
        await(() -> StubServer.mailedResetToken("cy@example.com") != null);

        // The mail's link opens the app on the new-password form.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fr.railbooking.example/password/" + StubServer.mailedResetToken("cy@example.com")));
        // The link is tied to this app's package before the activity is built from it.
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(AuthenticatorActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        // A password the rule refuses leaves the link good for the next try.
        ((FloatingHintEditText) activity.findViewById(R.id.password)).setText("short");
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_reset_password));
        // String.valueOf turns a missing toast into "null", so the wait keeps polling rather than
        // throwing before any toast exists.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("is too short"));
        ((FloatingHintEditText) activity.findViewById(R.id.password)).setText("brand-new-pass");
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_reset_password));
        // The accepted password signs the user in, giving exactly one account.
        await(() -> accounts() == 1);
        await(activity::isFinishing);

        // A direct API sign-in, outside the screen, confirms the server now holds the new
        // password.
        assertTrue(ApiClient.getInstance(RuntimeEnvironment.getApplication(), null)
                .signIn(EmailLoginRequest.builder().setEmail("cy@example.com").setPassword("brand-new-pass").build())
                .execute().isSuccessful());
    }

    @Test
    public void aCompanyAddressTypedWithCapitalsOpensItsCompanySignIn() {
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class,
                AuthenticatorActivity.createSignInLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        ((FloatingHintAutoCompleteTextView) activity.findViewById(R.id.field_email)).setText("Ana@Sso.Example");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Peeking leaves the started intent in place, so the next line can still take and inspect
        // it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("saml/init"));
    }

    @Test
    public void aPersonalAddressOffersNoCompanySignIn() {
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class,
                AuthenticatorActivity.createSignInLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        // The company sign-in button must be hidden both before and after a personal address is
        // checked.
        View sso = activity.findViewById(R.id.btn_sign_in_sso);
        assertFalse(sso.isShown());
        FloatingHintAutoCompleteTextView email = activity.findViewById(R.id.field_email);
        email.setText("ana@example.com");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Waiting until the field is enabled again gives the address check time to end before the
        // button is checked once more.
        await(email::isEnabled);
        assertFalse(sso.isShown());
    }

    /**
     * Same as the overload below, with the plain sign-up launch intent.
     */
    static void signUpForm(String email, String password) {
        signUpForm(AuthenticatorActivity.createSignUpLaunchIntent(RuntimeEnvironment.getApplication()), email, password);
    }

    /**
     * Fills all four sign-up fields and taps sign up, returning at once, so callers await the
     * outcome.
     */
    static AuthenticatorActivity signUpForm(Intent intent, String email, String password) {
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((FloatingHintEditText) activity.findViewById(R.id.first_name)).setText("Ana");
        ((FloatingHintEditText) activity.findViewById(R.id.last_name)).setText("Lopez");
        ((FloatingHintAutoCompleteTextView) activity.findViewById(R.id.email)).setText(email);
        ((FloatingHintEditText) activity.findViewById(R.id.password)).setText(password);
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_sign_up));
        return activity;
    }

    @Test
    public void aTakenEmailOrAShortPasswordShowsTheServersMessageAndNoAccount() throws Exception {
        registerOnServer("dee@example.com");
        // The address was just registered, so the server refuses it as taken.
        signUpForm("dee@example.com", "secret123");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("has already been taken"));

        // Clears the earlier toast; otherwise the next wait would be satisfied at once by the old
        // message.
        ShadowToast.reset();
        // A fresh address with a five-character password, which the server rejects as too short.
        signUpForm("eve@example.com", "short");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is too short"));
        assertEquals(0, accounts());
    }

    @Test
    public void aStaleResetLinkShowsTheServersMessage() throws Exception {
        // The token never came from a mail, so the server refuses it and no account is created.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.railbooking.example/password/stale-token"));
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        ((FloatingHintEditText) activity.findViewById(R.id.password)).setText("brand-new-pass");
        com.raldatra.android.SearchJobTest.tap(activity.findViewById(R.id.btn_reset_password));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is invalid"));
        assertEquals(0, accounts());
    }

    @Test
    public void aPlainLaunchOffersSignUpAndSignIn() {
        // An intent with no launch action or data, unlike the sign-in and sign-up launch intents,
        // shows both choices.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class);
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.sign_up).isShown() && activity.findViewById(R.id.sign_in).isShown());
    }

    @Test
    public void signUpCreatesTheAndroidAccount() throws Exception {
        Intent intent = AuthenticatorActivity.createSignUpLaunchIntent(RuntimeEnvironment.getApplication());
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ((FloatingHintEditText) activity.findViewById(R.id.first_name)).setText("Ana");
        ((FloatingHintEditText) activity.findViewById(R.id.last_name)).setText("Lopez");
        ((FloatingHintAutoCompleteTextView) activity.findViewById(R.id.email)).setText("ana@example.com");
        ((FloatingHintEditText) activity.findViewById(R.id.password)).setText("secret123");
        View button = activity.findViewById(R.id.btn_sign_up);
        // The button must be enabled once all four fields hold values.
        assertTrue(button.isEnabled());
        com.raldatra.android.SearchJobTest.tap(button);

        await(() -> accounts() == 1);
        await(activity::isFinishing);
        // The new account is named after the address typed into the form.
        assertEquals("ana@example.com", AccountManager.get(activity).getAccountsByType("com.raldatra")[0].name);
    }
}
