/*
 * Refreshes the app shortcuts through ShortcutsManager when a trip ends or the device locale or
 * time changes, and only on API level 25 and above.
 */
package com.raldatra.android.content;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;

import com.raldatra.android.platform.ReceiverHandler;
import com.raldatra.android.platform.ShortcutsManager;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.Versions;

public class ShortcutsReceiver extends BaseReceiver {

    private static final String TAG = Logger.makeTag("ShortcutsReceiver");

    private static final String ACTION_TRIP_ENDED = "com.raldatra.android.action.TRIP_ENDED";

    /**
     * Explicit intent sent to request a shortcut refresh after a trip ends.
     */
    public static Intent createTripEndedIntent(Context context) {
        return new Intent(context, ShortcutsReceiver.class).setAction(ACTION_TRIP_ENDED);
    }

    public ShortcutsReceiver() {
        super(TAG);
    }

    @TargetApi(25)
    @Override
    public void onReceive(ReceiverHandler handler, Context context, Intent intent) {
        // On older releases every intent is ignored, including actions that would otherwise reach
        // the throwing default branch.
        if (!Versions.isAtLeastNMr1()) {
            return;
        }

        switch (intent.getAction()) {
            case ACTION_TRIP_ENDED:
            case Intent.ACTION_LOCALE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                ShortcutsManager.getInstance().updateShortcuts();
                break;
            default:
                throw new UnsupportedOperationException("Unhandled action: " + intent.getAction());
        }
    }

}
