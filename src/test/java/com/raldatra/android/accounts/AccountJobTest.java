/*
 * Signs in through SignedInUser, then checks the app's current account, the Android account and
 * its token as the authenticator hands it out. After sign-out, the Android account must be gone
 * and the app left with a visitor.
 */
package com.raldatra.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.testing.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Android account of a signed-in user: added with its token, handed out by the authenticator, removed on sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @Test
    public void signInAddsTheAccountWhoseTokenTheAuthenticatorHandsOutAndSignOutRemovesIt() {
        CaptainApplication app = (CaptainApplication) RuntimeEnvironment.getApplication();
        Account2 account = SignedInUser.signIn();
        // The account sign-in returns must be the one the application now reports.
        assertEquals(account, app.getAccount());
        assertTrue(account.isAuthenticated());

        AccountManager manager = AccountManager.get(app);
        Account[] accounts = manager.getAccountsByType("com.raldatra");
        assertEquals(1, accounts.length);
        assertEquals(account.getName(), accounts[0].name);
        // The authenticator's token must equal the one held by the signed-in account.
        Bundle token = new AccountAuthenticator(app).getAuthToken(null, accounts[0], "capitaine", null);
        assertEquals(account.getAuthToken(), token.getString(AccountManager.KEY_AUTHTOKEN));

        SignedInUser.signOut();
        assertEquals(0, manager.getAccountsByType("com.raldatra").length);
        // After sign-out the application falls back to a visitor account rather than none.
        assertTrue(app.getAccount().isVisitor());
    }
}
