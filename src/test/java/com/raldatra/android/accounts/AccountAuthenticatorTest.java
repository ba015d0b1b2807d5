/*
 * Checks that AccountProvider's store keeps the Android account of type "com.raldatra" in step
 * with the user. Creating adds one account, and AccountAuthenticator hands out the stored token
 * only for the "capitaine" token type. Renaming carries the token over, and removing drops the
 * account.
 */
package com.raldatra.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signedInUserGetsAnAndroidAccountWithItsToken() {
        AccountProvider store = AccountProvider.getStore(context);

        store.createAccount("ada@example.org");
        store.storeAuthToken("ada@example.org", "t0k3n");

        Account[] accounts = AccountManager.get(context).getAccountsByType("com.raldatra");
        assertEquals(1, accounts.length);
        Bundle token = new AccountAuthenticator(context).getAuthToken(null, accounts[0], "capitaine", null);
        assertEquals("t0k3n", token.getString(AccountManager.KEY_AUTHTOKEN));
        Bundle wrongType = new AccountAuthenticator(context).getAuthToken(null, accounts[0], "other", null);
        // Any other token type gets ERROR_CODE_BAD_ARGUMENTS instead of a token.
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, wrongType.getInt(AccountManager.KEY_ERROR_CODE));

        store.renameAccount("ada@example.org", "ada@example.com");
        // The token is looked up under the new name, so it must have followed the rename.
        assertEquals("t0k3n", AccountManager.get(context).peekAuthToken(new Account("ada@example.com", "com.raldatra"), "capitaine"));
        store.removeAccount("ada@example.com");
        // Queued main-thread work runs before the removal is checked.
        ShadowLooper.idleMainLooper();
        assertNull(store.getSyncAccount("ada@example.com"));
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.raldatra").length);
    }
}
