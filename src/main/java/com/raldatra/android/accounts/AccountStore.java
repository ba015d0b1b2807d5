package com.raldatra.android.accounts;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/**
 * Persists accounts and their auth tokens, keyed by account name.
 */
public interface AccountStore {
    /**
     * Create an account with the account store.
     *
     * @param accountName Name of the account to create
     * @return True if the account creation succeeded, otherwise false
     */
    boolean createAccount(final String accountName);

    /**
     * Rename the account associated with the account name to the new account name.
     *
     * @param accountName    The account name to rename
     * @param newAccountName The new name of the account
     */
    void renameAccount(final String accountName, final String newAccountName);

    /**
     * Remove an account from the account store.
     *
     * @param accountName The name of the account to purge from the store
     */
    void removeAccount(final String accountName);

    /**
     * Get the AccountInfo instance for a given account name
     *
     * @param accountName The account name to fetch
     * @return The AccountInfo instance of the account
     */
    AccountInfo getSyncAccount(final String accountName);

    /**
     * Return the authentication token for the given account name.
     *
     * @param accountName The account name to fetch the token for
     * @return The authentication token for the given account
     */
    String getAuthToken(final String accountName);

    /**
     * Store the auth token for the given account.
     *
     * @param accountName The account name to store the token for
     * @param authToken   The authentication token to persist
     */
    boolean storeAuthToken(final String accountName, final String authToken);

    /**
     * Request an authentication token asynchronously.
     *
     * @param accountName Name of the account to request the token for
     * @param cb          The callback to run when the request completes
     * @return A future which will contain the response
     */
    AccountManagerFuture<Bundle> getAuthTokenAsync(final String accountName, final AccountManagerCallback<Bundle> cb);

    /**
     * Clears the authentication token for the given account.
     *
     * @param accountName The account to wipe the token from
     */
    void clearAuthToken(final String accountName);

    /**
     * Invalidate the given token.
     *
     * @param authToken The token to invalidate
     */
    void invalidateAuthToken(final String authToken);
}
