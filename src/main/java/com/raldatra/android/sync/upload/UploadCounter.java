/*
 * Runs the upload syncs that a SyncSpec selects and totals the ints they return. computeCounts
 * checks five flags in a fixed order (cards, passengers, payment cards, PNRs, user). For each flag
 * that is set, it builds a fresh uploader from the stored Context and Account2 and calls its sync
 * with the one shared SyncResult, so every uploader reports into the same result object. Only the
 * PNR total goes to uploadCount; the other four add to pendingCount.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.sync.SyncSpec;

public final class UploadCounter {

    /**
     * Plain holder for the two totals; both start at zero, so a SyncSpec with no flags set yields
     * 0 and 0.
     */
    public static final class UploadCounts {

        public int uploadCount;

        public int pendingCount;
    }

    private final Context context;

    private final Account2 account;

    private final SyncResult syncResult;

    private final SyncSpec syncType;

    private UploadCounter(Context context, SyncSpec syncType, SyncResult syncResult, Account2 account) {
        this.context = context;
        this.syncType = syncType;
        this.syncResult = syncResult;
        this.account = account;
    }

    public static UploadCounter create(Context context, SyncSpec syncType, SyncResult syncResult, Account2 account) {
        return new UploadCounter(context, syncType, syncResult, account);
    }

    /**
     * Each flagged branch runs a sync rather than only reading a count. For example, returns of 2
     * (cards), 1 (passengers), 0 (payment cards), 3 (PNRs) and 1 (user) give pendingCount 4 and
     * uploadCount 3.
     */
    public UploadCounts computeCounts() {
        final UploadCounts counts = new UploadCounts();

        if (syncType.hasCards()) {
            counts.pendingCount += countCards();
        }
        if (syncType.hasPassengers()) {
            counts.pendingCount += countPassengers();
        }
        if (syncType.hasPaymentCards()) {
            counts.pendingCount += countPaymentCards();
        }
        if (syncType.hasPnrs()) {
            counts.uploadCount += countPnrs();
        }
        if (syncType.hasUser()) {
            counts.pendingCount += countUser();
        }

        return counts;
    }

    private int countCards() {
        return countDeletedCards();
    }

    private int countDeletedCards() {
        DeleteCardUploadSync sync = DeleteCardUploadSync.create(context, account);
        return sync.sync(syncResult);
    }

    private int countDeletedPassengers() {
        DeletePassengerUploadSync sync = DeletePassengerUploadSync.create(context, account);
        return sync.sync(syncResult);
    }

    private int countDeletedPaymentCards() {
        DeletePaymentCardUploadSync sync = DeletePaymentCardUploadSync.create(context, account);
        return sync.sync(syncResult);
    }

    private int countDeletedPnrs() {
        DeletePnrUploadSync sync = DeletePnrUploadSync.create(context, account);
        return sync.sync(syncResult);
    }

    private int countCreatedPassengers() {
        return 0;
    }

    /**
     * Sums three parts, but the created and updated parts always return 0, so only
     * DeletePassengerUploadSync contributes to the result.
     */
    private int countPassengers() {
        return countDeletedPassengers() + countCreatedPassengers() + countUpdatedPassengers();
    }

    private int countPaymentCards() {
        return countDeletedPaymentCards();
    }

    private int countPnrs() {
        return countDeletedPnrs();
    }

    private int countUpdatedPassengers() {
        return 0;
    }

    /**
     * Uses UserSettingsUploader, which builds its request from the changed-settings mask of the
     * user row.
     */
    private int countUser() {
        final UserSettingsUploader sync = UserSettingsUploader.create(context, account);
        return sync.sync(syncResult);
    }
}
