/*
 * Base broadcast receiver that logs each intent under a tag chosen by the subclass. It then passes
 * the intent to handleReceive, together with a captainContext taken from the application context.
 */
package com.raldatra.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.app.ContextHelper;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;

public abstract class AppReceiver extends BroadcastReceiver {

    private final String tag;

    /**
     * The tag goes through ObjectUtils.checkNotNullObject once, at construction, before any
     * broadcast arrives.
     */
    public AppReceiver(String tag) {
        this.tag = ObjectUtils.checkNotNullObject(tag);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.logDebug(tag, "onReceive(intent=" + intent + ")");
        // onReceive is final, so subclasses can hook in only through handleReceive.
        handleReceive(ContextHelper.fromContext(context.getApplicationContext()).getCaptainContext(),
                context, intent);
    }

    public abstract void handleReceive(AccountChangeListener captainContext, Context context, Intent intent);

}
