package com.raldatra.android.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldatra.android.accounts.Account2;

import java.util.Set;

/**
 * Adapts a CaptainContext, which must also be a Context, to the accounts module and local
 * broadcasts. Built in the constructor, so construction fails for a non-Context listener.
 */
final class AccountDelegate implements AccountChangeListener {

    private final ContextHelper contextHelper;
    private final AccountsModule accountManager;

    /**
     * Inverts the naming: module "changed" events reach the CaptainContext as onAccountSwitched,
     * and onAccountSwitched here reaches it as onAccountChanged.
     */
    private AccountsModule.AccountChangeListener accountListener = new AccountsModule.AccountChangeListener() {
        @Override
        public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
            contextHelper.getCaptainContext().onAccountSwitched(oldAccount, newAccount);
        }
    };

    public AccountDelegate(AccountChangeListener captainContext) {
        contextHelper = ContextHelper.fromCaptainContext(captainContext);
        accountManager = AccountsModule.getInstance(contextHelper.getContext());
    }

    @Override
    public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
        // No-op
    }

    /**
     * Convenience method that calls {@link LocalBroadcastManager#registerReceiver}.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(contextHelper.getContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Registers the account listener with the accounts module.
     */
    public void registerAccountListener() {
        accountManager.addListener(accountListener);
    }

    /**
     * Renames the current account to the given username rather than switching to another account.
     */
    public void selectAccount(String username) {
        accountManager.renameCurrentAccount(username);
    }

    /**
     * Convenience method that calls {@link LocalBroadcastManager#unregisterReceiver}.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(contextHelper.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Unregisters the account listener from the accounts module.
     */
    public void unregisterAccountListener() {
        accountManager.removeListener(accountListener);
    }

    /**
     * Forwards to {@link AccountChangeListener#onAccountChanged} of the CaptainContext.
     */
    @Override
    public void onAccountSwitched(Account2 oldAccount, Account2 newAccount) {
        contextHelper.getCaptainContext().onAccountChanged(oldAccount, newAccount);
    }

    @Override
    public Account2 getAccount() {
        return accountManager.getCurrentAccount();
    }

    @Override
    public Set<Account2> getAccounts() {
        return accountManager.getAccounts();
    }

    @Override
    public void onAccountRemoved(Account2 template) {
        accountManager.setCurrentAccount(template);
    }

    /**
     * Matches user ids exactly (the key every caller passes, e.g. the API client of an account);
     * when no account matches, including for a null id, it falls back to the default account and
     * never returns an unmatched null.
     */
    @Override
    public Account2 findAccount(String userId) {
        for (Account2 account : getAccounts()) {
            if (account.getUserId().equals(userId)) {
                return account;
            }
        }
        return Account2.createEmpty(contextHelper.getContext());
    }

    @Override
    public void handleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(contextHelper.getContext()).sendBroadcast(intent);
    }
}
