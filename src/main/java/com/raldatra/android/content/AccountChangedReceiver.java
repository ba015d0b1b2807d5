/*
 * Reacts to an account broadcast by checking whether any account of the app's type is left. When
 * none is left, it turns this receiver off and tells the listener the account is gone.
 * ApplicationUpdatedReceiver sets it on or off depending on whether an active account exists.
 */
package com.raldatra.android.content;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.util.Logger;

public class AccountChangedReceiver extends AppReceiver {
    private static final String logTag = Logger.truncateTag(AccountChangedReceiver.class.getSimpleName());

    public AccountChangedReceiver() {
        super(logTag);
    }

    public static void setEnabled(final Context context, final boolean enabled) {
        ComponentEnabler.setComponentEnabled(context, AccountChangedReceiver.class, enabled);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        final AccountManager accountManager = AccountManager.get(context);
        // Zero accounts of this type means removal; with one or more left, nothing happens.
        if (accountManager.getAccountsByType("com.raldatra").length == 0) {
            Logger.logDebug(logTag, "Capitaine Train account removed: disabling AccountChangedReceiver");
            setEnabled(context, false);
            listener.onAccountRemoved(null);
        }
    }
}
