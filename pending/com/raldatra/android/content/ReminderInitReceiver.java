/*
 * Broadcast receiver that, for any intent it gets, only asks the ReminderManager singleton to
 * refresh; its log tag is passed to TaggedHandlerReceiver.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.core.ReminderManager;
import com.raldatra.android.util.Logs;

public class ReminderInitReceiver extends TaggedHandlerReceiver {

    private static final String TAG = Logs.tagFor(ReminderInitReceiver.class);

    public ReminderInitReceiver() {
        super(TAG);
    }

    @Override
    public void handle(Context context, Intent intent) {
        ReminderManager.getInstance(context).refresh();
    }
}
