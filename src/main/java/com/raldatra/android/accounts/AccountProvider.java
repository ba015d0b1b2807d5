/*
 * Keeps this app's accounts in the platform AccountManager under the "com.raldatra" type and
 * manages their "capitaine" auth tokens. Each name-based operation goes through getSyncAccount,
 * which scans the accounts of that type and returns null when no name matches; callers then throw,
 * return false or do nothing, depending on the method. Renaming is done by creating an account
 * with the new name, copying the cached token to it and removing the old account.
 */
package com.raldatra.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

/**
 * This class controls account creation and deletion, the creation of the auth token and the
 * retrieval of the information.
 */
public class AccountProvider implements AccountStore {
    private final AccountManager accountManager;
    private static final String TAG = Logger.truncateTag("AndroidAccountManager");

    private AccountProvider(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Null or empty names are rejected with IllegalArgumentException before any lookup.
     */
    private static void checkAccountName(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("The parameter accountName cannot be empty");
        }
    }

    /**
     * Each call builds a new provider around AccountManager.get; the provider holds no other
     * state.
     */
    public static AccountProvider getStore(Context context) {
        return new AccountProvider(AccountManager.get(context));
    }

    @Override
    public void renameAccount(String oldAccountName, String newAccountName) {
        checkAccountName(oldAccountName);
        checkAccountName(newAccountName);

        // Renaming to the same name is a no-op.
        if (oldAccountName.equals(newAccountName)) {
            return;
        }

        AccountInfo oldAccountInfo = getSyncAccount(oldAccountName);
        if (oldAccountInfo == null) {
            throw new IllegalArgumentException("The oldAccount named=" + oldAccountName + " does not exist, so it can't be renamed ");
        }

        // The new account is created first, so storeAuthToken below finds it to receive the copied
        // token.
        createAccount(newAccountName);

        // peekAuthToken returns the cached token or null; it never prompts.
        String authToken = accountManager.peekAuthToken(new Account(oldAccountName, "com.raldatra"), "capitaine");

        storeAuthToken(newAccountName, authToken);
        // The old account is removed last, once the token has been copied.
        removeAccount(oldAccountName);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void removeAccount(String accountName) {
        AccountInfo account = getSyncAccount(accountName);
        if (account == null) {
            // If we can't find the account there is nothing to do here.
            return;
        }

        // API 22 and above use the removeAccount overload that takes an activity, here null; older
        // versions use the Boolean callback overload. Either way removal is asynchronous and the
        // callback only logs, so the account may still be listed right after this returns.
        if (com.raldatra.android.util.BuildVersion.isAtLeastLollipopMr1()) {
            accountManager.removeAccount(
                    account.getAccount(),
                    null,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                            Logger.logDebug(TAG, "Account successfully deleted from AccountManager");
                        }
                    },
                    null
            );
        } else {
            accountManager.removeAccount(
                    account.getAccount(),
                    new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                            Logger.logDebug(TAG, "Account successfully deleted from AccountManager");
                        }
                    },
                    null
            );
        }
    }

    @Override
    public boolean createAccount(String accountName) {
        checkAccountName(accountName);

        Account account = new Account(accountName, "com.raldatra");
        // Added with no password and no extras; addAccountExplicitly returns false if it could not
        // be added, for example when an account with that name already exists.
        return accountManager.addAccountExplicitly(account, null, null);
    }

    @Override
    public void clearAuthToken(String accountName) {
        AccountInfo account = getSyncAccount(accountName);
        if (account == null) {
            throw new IllegalArgumentException("account " + accountName + " not found");
        }
        // The cached token, if any, is invalidated so later lookups no longer return it.
        String authToken = accountManager.peekAuthToken(account.getAccount(), "capitaine");
        // With nothing cached there is nothing to invalidate.
        if (authToken != null) {
            invalidateAuthToken(authToken);
        }
    }

    @Override
    public void invalidateAuthToken(String authToken) {
        // Invalidation is by account type and token string, so it also clears that token for any
        // other account of the type that caches it.
        accountManager.invalidateAuthToken("com.raldatra", authToken);

    }

    @Override
    public AccountManagerFuture<Bundle> getAuthTokenAsync(String accountName, AccountManagerCallback<Bundle> bundleAccountManagerCallback) {
        AccountInfo account = getSyncAccount(accountName);
        if (account == null) {
            throw new IllegalArgumentException("account " + accountName + " not found");
        }
        // The false argument means no notification is posted if the user must act; a null handler
        // delivers the callback on the main thread.
        return accountManager.getAuthToken(account.getAccount(), "capitaine", null, false, bundleAccountManagerCallback, null);
    }

    @Override
    public String getAuthToken(String accountName) {

        AccountInfo account = getSyncAccount(accountName);
        if (account == null) {
            throw new IllegalArgumentException("account " + accountName + " not found");
        }

        try {
            // blockingGetAuthToken must not run on the main thread. Passing true lets the platform
            // post a notification if sign-in is needed. A cancellation or error is logged and ends
            // in null.
            return accountManager.blockingGetAuthToken(account.getAccount(), "capitaine", true);
        } catch (OperationCanceledException operationCanceledException) {
            Logger.logErrorWithThrowable(TAG, "User canceled request", operationCanceledException);
        } catch (IOException | AuthenticatorException exception) {
            Logger.logErrorWithThrowable(TAG, "Error while getting authToken", exception);
        }
        return null;
    }

    @Override
    public boolean storeAuthToken(String accountName, String authToken) {
        AccountInfo account = getSyncAccount(accountName);
        if (account == null) {
            // Unlike the other lookups this one does not throw: it logs to Crashlytics and reports
            // false.
            FirebaseCrashlytics.getInstance().log("account " + accountName + " not found");
            return false;
        }

        accountManager.setAuthToken(account.getAccount(), "capitaine", authToken);
        return true;
    }

    @Override
    public AccountInfo getSyncAccount(String accountName) {
        checkAccountName(accountName);

        // A linear scan; the first account whose name matches is wrapped in a new AccountInfo.
        for (Account account : accountManager.getAccountsByType("com.raldatra")) {
            if (accountName.equals(account.name)) {
                return new AccountInfo(account);
            }
        }

        Logger.logDebug(TAG, "Account with name=" + accountName + " not found in AccountManager");
        return null;
    }
}
