/*
 * Broadcast receiver that asks the ShortcutsManager singleton to refresh shortcuts when a
 * trip-ended alarm, a locale change or a time change arrives. The trip-ended intent comes from
 * createIntent, which ShortcutScheduler uses for its alarm.
 */
package com.raldatra.android.feature.shortcuts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.content.AppReceiver;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.Logger;

public class ShortcutsReceiver extends AppReceiver {

    private static final String tag = Logger.truncateTag("ShortcutsReceiver");

    public ShortcutsReceiver() {
        super(tag);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ShortcutsReceiver.class).setAction("com.raldatra.android.action.TRIP_ENDED");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void handleReceive(AccountChangeListener accountChangeListener, Context context, Intent intent) {
        if (!BuildVersion.isAtLeastNMr1()) {
            // Shortcuts are only handled from API 25 on.
            return;
        }

        final String action = intent.getAction();

        // A null action is ignored, and any action other than the three listed throws
        // UnsupportedOperationException, so each new action must be added to the switch.
        if (action != null) {
            switch (action) {
                case "com.raldatra.android.action.TRIP_ENDED":
                case Intent.ACTION_LOCALE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    // Something important has changed. We're gonna update shortcuts.
                    ShortcutsManager.getInstance().scheduleRefresh();
                    break;

                default:
                    throw new UnsupportedOperationException("Unhandled action: " + action);
            }
        }
    }
}
