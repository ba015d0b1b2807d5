package com.raldatra.android.app;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ObjectUtils;

import java.util.concurrent.TimeUnit;

/**
 * An {@link ContentObserver} which also observes the CT currently used {@link Account}.
 * <p>
 * Note that this tool is only made for {@link com.raldatra.android.provider.ProviderContract the CT's content provider}.
 * <p>
 * {@link #refresh(Context, String) Refresh} is automatically triggered: either when the {@link Account} changed, or
 * when the {@link #contentObserver CT's content} changed.
 */
public abstract class AccountAwareObserver {

    /**
     * Changes within this window are merged into one refresh.
     */
    private static final long refreshDelayMillis = TimeUnit.SECONDS.toMillis(1);

    private final Context context;
    private String accountName;
    /**
     * Bound to the looper of the thread that constructs this observer, so refresh runs on that
     * thread.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only the refresh message triggers work; any other message is ignored.
            if (msg.what == 0xdead) {
                refresh(context, accountName);
            }
        }
    };

    protected AccountAwareObserver(Context context) {
        this.context = context;

        // The listener is added before the current account is read, so a switch in between is not
        // missed.
        AccountsModule.getInstance(context).addListener(accountListener);
        updateAccount(AccountsModule.getInstance(context).getCurrentAccount());

        // true means changes to any URI under the provider's content URI are also reported.
        context.getContentResolver().registerContentObserver(ProviderContract.contentUri, true, contentObserver);
    }

    final AccountsModule.AccountChangeListener accountListener = new AccountsModule.AccountChangeListener() {
        @Override
        public void onAccountChanged(Account2 oldAccount, Account2 newAccount) {
            updateAccount(newAccount);
        }
    };

    /**
     * A signed-out account maps to null, a signed-in one to its user id (the provider's users are keyed by it).
     * A refresh is scheduled only when it actually
     * changes, for example from "a" to null. newAccount must not be null.
     */
    private synchronized void updateAccount(Account2 newAccount) {
        String newName = null;
        if (newAccount.isSignedIn()) {
            newName = newAccount.getUserId();
        }

        if (!ObjectUtils.equalsNullable(accountName, newName)) {
            accountName = newName;

            scheduleRefresh();
        }
    }

    final ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            scheduleRefresh();
        }
    };

    /**
     * Refresh the state.
     */
    protected abstract void refresh(Context context, final String accountName);

    public void scheduleRefresh() {
        // At most one refresh is pending. For example, five changes within one second give a
        // single refresh, which reads accountName when it is delivered.
        if (!handler.hasMessages(0xdead)) {
            Message message = Message.obtain();
            message.what = 0xdead;
            handler.sendMessageDelayed(message, refreshDelayMillis);
        }
    }
}
