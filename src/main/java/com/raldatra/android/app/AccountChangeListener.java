package com.raldatra.android.app;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.accounts.Account2;

import java.util.Set;

/**
 * Callbacks and lookups for the accounts of a component; BaseService forwards each of them to an
 * AccountDelegate.
 */
public interface AccountChangeListener {

    /**
     * Called when an {@link Account} has been modified.
     */
    void onAccountChanged(Account2 oldAccount, Account2 newAccount);

    /**
     * Called when the user is switching from an {@link Account} to another {@link Account}.
     */
    void onAccountSwitched(Account2 oldAccount, Account2 newAccount);

    /**
     * Returns the current {@link Account}.
     */
    @Nullable
    Account2 getAccount();

    /**
     * Returns all accounts.
     */
    Set<Account2> getAccounts();

    /**
     * Called when an {@link Account} has been removed.
     */
    void onAccountRemoved(Account2 account);

    /**
     * Returns the {@link Account} matching the given name.
     */
    Account2 findAccount(String requestedAccount);

    /**
     * Handles the given intent.
     */
    void handleIntent(@NonNull Intent intent);
}
