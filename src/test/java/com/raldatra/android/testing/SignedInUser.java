/*
 * Creates a signed-up account for tests through the app's Retrofit API client against StubServer,
 * and removes accounts afterwards. signIn starts the server, sends a sign-up with a fixed password
 * and name, and wraps the returned user and token into an Account2. signOut clears the current
 * account and then every stored one, so tests pair the two calls.
 */
package com.raldatra.android.testing;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountsModule;
import com.raldatra.android.app.AccountsModule;
import com.raldatra.android.app.BaseApplication;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * Test fixture: starts the stand-in server, signs a new user up on it through the app's own API client, and makes the
 * account the application's current one as LoginCallback does on a successful sign-in.
 */
public final class SignedInUser {
    /**
     * Shared by every account that signIn creates.
     */
    public static final String PASSWORD = "secret123";

    private SignedInUser() {
    }

    /** A new user (a fresh e-mail address each call), signed in and current. */
    public static Account2 signIn() {
        // System.nanoTime() puts a different number in each address, so repeated calls in one run
        // do not reuse an e-mail on the server.
        return signIn("user" + System.nanoTime() + "@example.org");
    }

    /** A new user at the given e-mail address, signed in and current. */
    public static Account2 signIn(String email) {
        // Started here so a test can call signIn without starting the server itself.
        StubServer.start();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        SignupRequest request = SignupRequest.builder().setEmail(email)
                .setPassword(PASSWORD).setFirstName("Ana").setLastName("Lopez").build();
        Response<AccountResponse> response;
        // A network failure or a refused sign-up becomes an IllegalStateException, so the test
        // fails at once instead of carrying on without an account.
        try {
            response = ApiClient.getInstance(app, null).signUp(request).execute();
        } catch (IOException e) {
            throw new IllegalStateException("sign-up failed", e);
        }
        if (!response.isSuccessful()) {
            throw new IllegalStateException("sign-up refused: " + response.code());
        }
        AccountResponse body = response.body();
        // The account is built from the response's user and meta token, with EMAIL as its login
        // type.
        Account2 account = Account2.create(app, body.user, body.meta.token, LoginType.EMAIL);
        // The application's delegate makes it the current account (AccountsModule.setCurrentAccount).
        app.onAccountRemoved(account);
        return account;
    }

    /**
     * Signs the current user out as the app does once its Android account is gone (AccountChangedReceiver), and any
     * account a test stored without making it current: the accounts module outlives each test's application, and the
     * next test starts as a visitor.
     */
    public static void signOut() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.onAccountRemoved(null);
        // Loops over a copy of the account list, so removing accounts through AccountsModule
        // cannot disturb the iteration.
        for (Account2 account : new ArrayList<>(app.getAccounts())) {
            AccountsModule.getInstance(app).removeAccount(account);
        }
    }
}
