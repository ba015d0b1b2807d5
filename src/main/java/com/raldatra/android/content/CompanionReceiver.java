/*
 * Handles companion broadcasts by turning them into account updates or notification deletions. The
 * static factories build explicit intents whose data URI carries the trip id, plus the companion
 * id for deletions. handleReceive reads these back with CompanionUris. ApplicationUpdatedReceiver
 * enables or disables this component through setEnabled.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.companion.CompanionUris;
import com.raldatra.android.feature.companion.CompanionScheduler;
import com.raldatra.android.util.Logger;

/**
 * Receives the companion broadcasts: bound reached, notification deletion and locale changes.
 */
public class CompanionReceiver extends AppReceiver {
    private static final String logTag = Logger.truncateTag(CompanionReceiver.class.getSimpleName());

    public CompanionReceiver() {
        super(logTag);
    }

    /**
     * The trip id travels in the data URI, where the BOUND_REACHED case reads it to find the
     * account.
     */
    public static Intent createBoundReachedIntent(final Context context, final String tripId) {
        return new Intent(context, CompanionReceiver.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.BOUND_REACHED")
            .setData(CompanionUris.boundReachUri(tripId));
    }

    public static Intent createDeleteNotificationIntent(final Context context, final String tripId, final String companionId) {
        return new Intent(context, CompanionReceiver.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.DELETE_NOTIFICATION")
            .setData(CompanionUris.notificationUri(tripId, companionId));
    }

    public static void setEnabled(final Context context, final boolean enabled) {
        ComponentEnabler.setComponentEnabled(context, CompanionReceiver.class, enabled);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        // Declared before the switch because all cases share one block scope.
        String tripId, companionId;
        switch (intent.getAction()) {
            case Intent.ACTION_LOCALE_CHANGED:
                for (Account2 account : listener.getAccounts()) {
                    if (account.isActive()) {
                        account.getSyncer().requestUpdate();
                    }
                }
                break;

            // Finds the account owning the trip and asks its syncer for an update only when that
            // account is active.
            case "com.raldatra.android.action.BOUND_REACHED":
                tripId = CompanionUris.extractTripId(intent.getData());
                final Account2 account = listener.findAccount(tripId);
                if (account.isActive()) {
                    account.getSyncer().requestUpdate();
                }
                break;

            // Nothing is done here beyond handing both ids to CompanionScheduler, which schedules
            // the deletion.
            case "com.raldatra.android.action.DELETE_NOTIFICATION":
                tripId = CompanionUris.extractTripId(intent.getData());
                companionId = CompanionUris.extractCompanionId(intent.getData());
                CompanionScheduler.INSTANCE.scheduleDeleteNotification(tripId, companionId);
                break;

            // Any other action refreshes every active account, as a locale change does. The loop
            // variable is named account1 because account is already declared in this switch block.
            default:
                for (Account2 account1 : listener.getAccounts()) {
                    if (account1.isActive()) {
                        account1.getSyncer().requestUpdate();
                    }
                }
        }
    }
}
