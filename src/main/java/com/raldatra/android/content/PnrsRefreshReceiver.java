/*
 * Receiver that turns a broadcast naming an account into a PNR sync request starting from a given
 * page. createIntent builds the broadcast and setEnabled toggles the receiver component.
 * handleReceive resolves the account and the page before asking SyncRequests to sync.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldatra.android.accounts.AccountInfo;
import com.raldatra.android.accounts.AccountProvider;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.util.Logger;

/**
 * Requests a PNR sync, starting at the retry page carried by the intent, for the account named in the intent.
 */
public class PnrsRefreshReceiver extends AppReceiver {
    private static final String TAG = Logger.truncateTag("PnrsRefreshReceiver");

    /**
     * The name of the account to refresh.
     * <ul>
     *  <li><em>type</em>: {@link String}</li>
     *  <li><em>required</em>: {@code true}</li>
     * </ul>
     */
    private static final String EXTRA_ACCOUNT_NAME = "com.raldatra.android.extra.ACCOUNT_NAME";

    public PnrsRefreshReceiver() {
        super(TAG);
    }

    /**
     * A null or empty account name makes the broadcast a no-op when it is received.
     */
    public static Intent createIntent(Context context, String accountName) {
        return new Intent(context, PnrsRefreshReceiver.class).putExtra(EXTRA_ACCOUNT_NAME, accountName);
    }

    public static void setEnabled(Context context, boolean enabled) {
        ComponentEnabler.setComponentEnabled(context, PnrsRefreshReceiver.class, enabled);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        final String accountName = intent.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        // Account names that the sync store does not know are ignored.
        AccountInfo accountInfo = AccountProvider.getStore(context.getApplicationContext()).getSyncAccount(accountName);
        if (accountInfo == null) {
            return;
        }

        // Only positive indexes trigger a sync; an index of 0 or below does nothing.
        int page = IntentRetrier.getRetryIndex(intent);
        if (page > 0) {
            SyncRequests.requestSyncFromPage(accountInfo, page);
        }
    }
}
