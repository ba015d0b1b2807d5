/*
 * Records a referrer carried by a received broadcast: handleReceive takes the string extra named
 * referrer and stores it in the context's InstallReferrerStore, ignoring the listener.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.app.InstallReferrerStore;
import com.raldatra.android.util.Logger;

public class ReferrerReceiver extends AppReceiver {

    private static final String TAG = Logger.truncateTag("ReferrerReceiver");

    public ReferrerReceiver() {
        super(TAG);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        // A missing extra gives null, which is passed on as null.
        InstallReferrerStore.getInstance(context).setReferrer(intent.getStringExtra("referrer"));
    }

}
