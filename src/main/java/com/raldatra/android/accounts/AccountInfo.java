/*
 * Wraps a platform Account so callers outside the package can schedule and request syncs for it
 * against the provider authority, and can read its name and type, without touching the Account
 * itself. Equality and hashing delegate to the wrapped account, so two wrappers of the same
 * account are equal.
 */
package com.raldatra.android.accounts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ObjectUtils;

/**
 * A class used to wrap an android account and have an object on which we can perform sync actions
 * on without having to expose the Account class outside this package.
 */
public class AccountInfo {

    private final Account account;

    public AccountInfo(Account account) {
        // The null check runs here, so every later method can use the account without checking.
        this.account = ObjectUtils.checkNotNullObject(account);
    }

    public void addPeriodicSync(Bundle bundle, long pollFrequencySeconds) {
        ContentResolver.addPeriodicSync(account, ProviderContract.baseSegment, bundle, pollFrequencySeconds);
    }

    /**
     * Package-private: only code in this package, such as AccountProvider, gets the raw Account.
     */
    Account getAccount() {
        return account;
    }

    public String getAccountName() {
        return account.name;
    }

    public String getAccountType() {
        return account.type;
    }

    public void removePeriodicSync(Bundle bundle) {
        ContentResolver.removePeriodicSync(account, ProviderContract.baseSegment, bundle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountInfo that = (AccountInfo) o;

        return account.equals(that.account);
    }

    public void requestSync(Bundle bundle) {
        ContentResolver.requestSync(account, ProviderContract.baseSegment, bundle);
    }

    public void setSyncEnabled(boolean enabled) {
        // Both settings are changed together: the account is made syncable (1) or not (0), and
        // automatic sync follows the same flag.
        ContentResolver.setIsSyncable(account, ProviderContract.baseSegment, enabled ? 1 : 0);
        ContentResolver.setSyncAutomatically(account, ProviderContract.baseSegment, enabled);
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }
}
