package com.raldatra.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.accounts.Account2;

import java.util.Set;

/**
 * Account calls are forwarded to a lazily created delegate.
 */
public abstract class BaseApplication extends MultiDexApplication implements AccountChangeListener {

    private AccountDelegate delegate;

    /**
     * The app-wide "signout" broadcast (a token the server refused, the sign-out dialog): the current account goes,
     * its Android account with it, and the sign-in screen opens, from which the user may go on as a visitor.
     */
    private final BroadcastReceiver signOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAccountRemoved(null);
            startActivity(AuthenticatorActivity.createSignOutIntent(context)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    };

    /**
     * Only getAccount and onCreate create the delegate; the other methods assume onCreate already
     * ran and throw if called before it.
     */
    private void ensureDelegate() {
        if (delegate == null) {
            delegate = new AccountDelegate(this);
        }
    }

    /**
     * Selects the account of the given user.
     *
     * @param userId
     *     the id of the user.
     */
    public void updateUserId(String userId) {
        delegate.selectAccount(userId);
    }

    @Override
    public void onAccountChanged(Account2 old, Account2 account) {
        delegate.onAccountChanged(old, account);
    }

    @Override
    public final void onAccountSwitched(Account2 old, Account2 account) {
        delegate.onAccountSwitched(old, account);
    }

    @Override
    @NonNull
    public final Account2 getAccount() {
        ensureDelegate();
        return delegate.getAccount();
    }

    @Override
    @NonNull
    public Set<Account2> getAccounts() {
        return delegate.getAccounts();
    }

    @Override
    public final void onAccountRemoved(@NonNull Account2 account) {
        delegate.onAccountRemoved(account);
    }

    @Override
    @Nullable
    public Account2 findAccount(String userId) {
        return delegate.findAccount(userId);
    }

    /**
     * Handle an incoming intent.
     *
     * @param intent
     *     cannot be null
     */
    @Override
    public void handleIntent(Intent intent) {
        delegate.handleIntent(intent);
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate so it exists for anything that runs during it.
        ensureDelegate();
        super.onCreate();

        delegate.registerAccountListener();
        ContextCompat.registerReceiver(this, signOutReceiver, new IntentFilter("signout"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onTerminate() {
        // onTerminate is not called on devices, so the listener usually stays registered.
        delegate.unregisterAccountListener();
        unregisterReceiver(signOutReceiver);
        super.onTerminate();
    }

}
