/*
 * Opens the sign-in screen from its launch intent and checks that the sign-in button follows the
 * form: disabled while empty, still disabled with only the email, and enabled once the password is
 * also set.
 */
package com.raldatra.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the sign-in screen opened from its launch intent only submits a filled form. */
@RunWith(RobolectricTestRunner.class)
public class SignInFormTest {

    @Test
    public void signInNeedsEmailAndPassword() {
        // On a device Android starts the Facebook SDK's provider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.raldatra.android.FacebookInitProvider");
        Intent intent = AuthenticatorActivity.createSignInLaunchIntent(RuntimeEnvironment.getApplication());
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        // setup has already run create, start and resume; idling the main looper runs the work
        // they posted, so the button's state is settled before the first check.
        ShadowLooper.idleMainLooper();

        View button = activity.findViewById(R.id.btn_sign_in);
        FloatingHintAutoCompleteTextView email = activity.findViewById(R.id.field_email);
        FloatingHintEditText password = activity.findViewById(R.id.field_password);
        assertFalse(button.isEnabled());

        email.setText("ana@example.com");
        // This check after the email alone shows that one filled field is not enough; only the
        // password's change then turns the button on.
        assertFalse(button.isEnabled());
        password.setText("secret123");
        assertTrue(button.isEnabled());
    }
}
