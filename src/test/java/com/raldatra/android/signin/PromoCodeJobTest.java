package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.UserGodparentActivity;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: a promo code entered by a signed-in user reaches the server; a /promocode/ link asks a visitor to sign up first. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeJobTest {

    @Before
    public void setUp() {
        SignInTesting.startLibraries();
    }

    @After
    public void tearDown() {
        SignInTesting.signOut();
    }

    @Test
    public void aLinkOpenedByAVisitorGoesToSignUpWithItsCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr.railbooking.example/promocode/WELCOME10"));
        UserGodparentActivity activity = Robolectric.buildActivity(UserGodparentActivity.class, link).setup().get();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("WELCOME10", signUp.getStringExtra("com.raldatra.android.extra.PROMO_CODE"));
    }

    @Test
    public void anEnteredCodeIsSentToTheServer() throws Exception {
        String email = "user" + System.nanoTime() + "@example.org";
        AuthenticationJobTest.registerOnServer(email);
        AuthenticatorActivity signIn = AuthenticationJobTest.signInForm(email, "secret123");
        SignInTesting.await(signIn::isFinishing);
        Account2 account = signIn.getAccount();

        UserGodparentActivity activity = Robolectric.buildActivity(UserGodparentActivity.class,
                UserGodparentActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();
        ((FloatingHintEditText) activity.findViewById(R.id.invitation_code)).setText("WELCOME10");
        activity.onDone(activity.getDiscardDoneBar());
        // The stand-in server grants no coupon for it, so the app goes back home.
        SignInTesting.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertEquals("WELCOME10", ApiClient.getInstance(RuntimeEnvironment.getApplication(), null)
                .getAuthorization(NotificationSource.USER, account.getAuthToken()).execute().body().user.godparentToken);
    }
}
