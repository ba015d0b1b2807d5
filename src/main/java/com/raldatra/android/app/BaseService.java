/*
 * A Service base that routes every AccountChangeListener call to an AccountDelegate built for this
 * service, and ties the delegate's account listening to the service lifetime: it is registered in
 * onCreate and unregistered in onDestroy. The other lifecycle overrides keep the framework
 * behaviour and only log when debug is set.
 */
package com.raldatra.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.util.Logger;

import java.util.Set;

/**
 * This class expands on the {@link Service} class to include an updated Account.
 * <p>
 * It is sensible to an {@link Account} change.
 */
public abstract class BaseService extends Service

        implements AccountChangeListener {

    private static final String TAG = Logger.truncateTag("BaseService");

    private boolean debug;

    private AccountDelegate delegate;

    @Override
    public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
        delegate.onAccountChanged(oldAccount, newAccount);
    }

    @Override
    public final void onAccountSwitched(Account2 oldAccount, Account2 newAccount) {
        delegate.onAccountSwitched(oldAccount, newAccount);
    }

    @Override
    public final Account2 getAccount() {
        return delegate.getAccount();
    }

    @Override
    public Set<Account2> getAccounts() {
        return delegate.getAccounts();
    }

    @Override
    public final void onAccountRemoved(Account2 account) {
        delegate.onAccountRemoved(account);
    }

    @Override
    public Account2 findAccount(String givenAccount) {
        return delegate.findAccount(givenAccount);
    }

    @Override
    public void handleIntent(Intent intent) {
        delegate.handleIntent(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        if (debug) {
            Logger.logDebug(TAG, "[" + this + "] onBind : intent=" + intent);
        }
        // Returning null gives clients no binder, so the service is used through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        // The delegate is created before anything else so account calls made during or after
        // super.onCreate find it; calling an account method before onCreate would hit a null
        // delegate.
        delegate = new AccountDelegate(this);

        super.onCreate();
        if (debug) {
            Logger.logDebug(TAG, "[" + this + "] onCreate");
        }

        delegate.registerAccountListener();
    }

    @Override
    public void onDestroy() {
        if (debug) {
            Logger.logDebug(TAG, "[" + this + "] onDestroy");
        }
        // Unregistered before super.onDestroy so no account change reaches the service once
        // teardown has begun.
        delegate.unregisterAccountListener();

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (debug) {
            Logger.logDebug(TAG, "[" + this + "] onRebind : intent=" + intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debug) {
            Logger.logDebug(TAG, "[" + this + "] onStartCommand : intent=" + intent + ", flags=" + flags + ", startId=" + startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The framework's value is kept and returned, so rebind behaviour is unchanged by the
        // logging.
        boolean r = super.onUnbind(intent);
        if (debug) {
            Logger.logDebug(TAG, "[" + this + "] onUnbind : intent=" + intent);
        }
        return r;
    }


}
