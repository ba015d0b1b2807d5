/*
 * Runs the account screens against the real ApiClient for a user signed in through the form, and
 * confirms each change on the server by signing in again. setUp starts the libraries and builds
 * the email from System.nanoTime, so each run uses a new address, and tearDown signs out. One test
 * changes the password and then deletes the account; the other edits the name and the email.
 */
package com.raldatra.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.DeleteAccountActivity;
import com.raldatra.android.R;
import com.raldatra.android.UserPasswordActivity;
import com.raldatra.android.UserProfileActivity;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.widget.FloatingHintEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: a signed-in user edits the profile and email, changes the password, then deletes the account and signs out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    private String email;
    private Account2 account;

    @Before
    public void setUp() throws Exception {
        SignInTesting.startLibraries();
        email = "user" + System.nanoTime() + "@example.org";
        account = SignInTesting.signInThroughForm(email);
    }

    @After
    public void tearDown() {
        SignedInUser.signOut();
    }

    /**
     * Signs in with the current value of email, so once the profile test changes that field, it
     * checks the new address.
     */
    private boolean serverAccepts(String password) throws Exception {
        return ApiClient.getInstance(RuntimeEnvironment.getApplication(), null)
                .signIn(EmailLoginRequest.builder().setEmail(email).setPassword(password).build()).execute().isSuccessful();
    }

    @Test
    public void passwordChangeThenAccountDeletion() throws Exception {
        UserPasswordActivity password = Robolectric.buildActivity(UserPasswordActivity.class,
                UserPasswordActivity.createIntent(RuntimeEnvironment.getApplication(), account.getUserId())).setup().get();
        // Idles the main looper so the screen's start-up work has run before its fields are
        // filled.
        ShadowLooper.idleMainLooper();
        ((FloatingHintEditText) password.findViewById(R.id.old_password)).setText("secret123");
        ((FloatingHintEditText) password.findViewById(R.id.new_password)).setText("another-pass");
        // onDone submits the form as the done bar would, and the test then waits until the screen
        // is finishing before asking the server.
        password.onDone(password.getDiscardDoneBar());
        SignInTesting.await(password::isFinishing);
        assertTrue(serverAccepts("another-pass"));

        ActivityController<DeleteAccountActivity> deletion = Robolectric.buildActivity(DeleteAccountActivity.class,
                DeleteAccountActivity.createIntent(RuntimeEnvironment.getApplication(), account.getUserId())).setup();
        ShadowLooper.idleMainLooper();
        com.raldatra.android.SearchJobTest.tap(deletion.get().findViewById(R.id.delete_account_button));
        ShadowLooper.idleMainLooper();
        // The confirmation outlives the screen's re-creation, as on turning the device.
        deletion.recreate();
        ShadowLooper.idleMainLooper();
        // The controller now holds a new activity instance, so the activity is read only after
        // recreate.
        DeleteAccountActivity delete = deletion.get();
        com.raldatra.android.SearchJobTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The server confirms; the app then offers to sign out.
        SignInTesting.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest.isShowing()
                    && delete.getSupportFragmentManager().findFragmentByTag("fragment:DeleteSuccessfulDialogFragment") != null;
        });
        // The deleted account no longer signs in, even with the password just set.
        assertFalse(serverAccepts("another-pass"));

        // Signing out from the dialog removes the Android account and opens the sign-in screen.
        com.raldatra.android.SearchJobTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        // No accounts remain, and the next activity started is AuthenticatorActivity.
        assertEquals(0, AuthenticationJobTest.accounts());
        assertEquals(AuthenticatorActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileEditRenamesTheUserAndMovesTheAccountToTheNewEmail() throws Exception {
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.createIntent(RuntimeEnvironment.getApplication(), account.getUserId())).setup().get();
        // Waits until the loaded profile has filled the first-name field before editing, so the
        // edits go onto loaded data.
        SignInTesting.await(() -> "Ana".equals(((FloatingHintEditText) profile.findViewById(R.id.first_name)).getTextAsString()));
        ((FloatingHintEditText) profile.findViewById(R.id.first_name)).setText("Anna");
        ((FloatingHintEditText) profile.findViewById(R.id.email_address)).setText("new" + email);
        ((FloatingHintEditText) profile.findViewById(R.id.password)).setText("secret123");
        profile.onDone(profile.getDiscardDoneBar());
        SignInTesting.await(profile::isFinishing);

        // The field follows the new address, so serverAccepts signs in with it.
        email = "new" + email;
        assertTrue(serverAccepts("secret123"));
        assertEquals("Anna", ApiClient.getInstance(RuntimeEnvironment.getApplication(), null)
                .getAuthorization(NotificationSource.USER, account.getAuthToken()).execute().body().user.firstName);
        // The device account of this type is now named by the new address.
        assertEquals(email, AccountManager.get(profile).getAccountsByType("com.raldatra")[0].name);
    }
}
