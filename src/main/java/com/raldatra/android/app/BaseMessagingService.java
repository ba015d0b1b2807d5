/*
 * A Firebase messaging service base that also listens for account changes, passing each account
 * query and account event to an AccountDelegate. The delegate exists only from onCreate on, and
 * its listener registration lasts from onCreate until onDestroy.
 */
package com.raldatra.android.app;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldatra.android.accounts.Account2;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Set;

public abstract class BaseMessagingService extends FirebaseMessagingService implements AccountChangeListener {
    /**
     * Null until onCreate runs, so every delegating method requires the service to have been
     * created first.
     */
    private AccountDelegate delegate;

    @Override
    public final void onAccountSwitched(@Nullable Account2 previousAccount, @Nullable Account2 newAccount) {
        delegate.onAccountSwitched(previousAccount, newAccount);
    }

    @Override
    public void onAccountChanged(@NonNull Account2 previousAccount, @NonNull Account2 newAccount) {
        delegate.onAccountChanged(previousAccount, newAccount);
    }

    @Override
    public final void onAccountRemoved(@NonNull Account2 account) {
        delegate.onAccountRemoved(account);
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        // FirebaseMessagingService takes the platform's messages under this same name: only the app's own intents
        // go to the delegate.
        final String action = intent.getAction();
        // For example, an action of com.raldatra.android.action.AFFILIATE_CHANGED goes to the
        // delegate, while a null action or any other prefix goes to the Firebase handling.
        if (action != null && action.startsWith("com.raldatra.android.")) {
            delegate.handleIntent(intent);
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    @Nullable
    public final Account2 getAccount() {
        return delegate.getAccount();
    }

    @Override
    @NonNull
    public Set<Account2> getAccounts() {
        return delegate.getAccounts();
    }

    @Override
    @Nullable
    public Account2 findAccount(@Nullable String userId) {
        return delegate.findAccount(userId);
    }

    @Override
    public void onCreate() {
        // Built before super.onCreate so the delegate is ready if the platform's setup calls back
        // into this service; listener registration waits until setup is done.
        delegate = new AccountDelegate(this);
        super.onCreate();
        delegate.registerAccountListener();
    }

    @Override
    public void onDestroy() {
        delegate.unregisterAccountListener();
        super.onDestroy();
    }
}
