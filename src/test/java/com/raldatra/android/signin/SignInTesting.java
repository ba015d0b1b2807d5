/*
 * Gathers the start-up, sign-in and waiting steps that the sign-in package's tests share.
 */
package com.raldatra.android.signin;

import com.facebook.internal.FacebookInitProvider;
import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.TripsFixture;
import com.raldatra.android.accounts.Account2;
import com.raldatra.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the sign-in part's job tests share. */
final class SignInTesting {

    /**
     * Only static helpers; it is never instantiated.
     */
    private SignInTesting() {
    }

    /**
     * Starts the stand-in server and what Android starts with the app from the libraries' own manifests
     * (the Facebook SDK's provider, WorkManager's initializer), which Robolectric leaves to the test.
     */
    static void startLibraries() {
        // The server is started before the libraries, and before any screen is built, since the
        // screens call it from their first creation.
        StubServer.start();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.raldatra.android.FacebookInitProvider");
        TripsFixture.initWorkManager();
    }

    /** Registers the user on the stand-in server, then signs in through the sign-in form; the account it makes current. */
    static Account2 signInThroughForm(String email) throws Exception {
        // The user is made on the server first, then signed in with the same password through the
        // real form.
        AuthenticationJobTest.registerOnServer(email);
        AuthenticatorActivity signIn = AuthenticationJobTest.signInForm(email, "secret123");
        // Waits for the form to finish so the account is stored and current before it is returned.
        await(signIn::isFinishing);
        return signIn.getAccount();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void await(BooleanSupplier condition) {
        // The label names this wait for TripsFixture.waitFor, which runs the main looper until the
        // condition holds.
        TripsFixture.waitFor("the sign-in job's screen", condition);
    }
}
