package com.raldatra.android.sync;

import android.content.ContentResolver;
import android.os.Bundle;

import com.raldatra.android.accounts.AccountInfo;
import com.raldatra.android.content.IntentRetrier;
import com.raldatra.android.util.CalendarUtils;
import com.raldatra.android.util.date.ZonedInstant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class SyncRequests {

    /**
     * SimpleDateFormat is not thread-safe, so sharing this instance assumes formatPreviousMonth is
     * never called from two threads at once; Locale.ROOT keeps the digits and month numbers
     * independent of the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

    // formats the first day of the month preceding the given date
    private static String formatPreviousMonth(ZonedInstant date) {
        final Calendar calendar = CalendarUtils.calendarAt(date.millis);
        // The month is moved back before the day is set to 1, so a date of 2021-03-31 gives
        // 2021-02-01 rather than overflowing from an invalid February 31.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return dateFormat.format(calendar.getTime());
    }

    public static void schedulePeriodicSync(AccountInfo account) {
        // A missing account is ignored here, while every requestXxx method below would throw on a
        // null account.
        if (account == null) {
            return;
        }

        // Enabling sync first matters because the periodic sync is only run by the system for an
        // account whose sync is enabled.
        account.setSyncEnabled(true);

        final Bundle extras = new Bundle();
        extras.putInt("com.raldatra.android.extra.SYNC_SPEC", SyncSpec.systemSpec().toBits());
        // The period is given in seconds, so 24 hours becomes 86400.
        account.addPeriodicSync(extras, TimeUnit.HOURS.toSeconds(24L));
    }


    private static void requestSync(AccountInfo account, boolean immediate, SyncSpec spec) {
        requestSyncWithExtras(account, immediate, spec, null);
    }

    private static void requestSyncWithExtras(AccountInfo account, boolean immediate, SyncSpec spec, Bundle extra) {
        // Callers may pass their own bundle, which is then modified in place with the flags and
        // the spec bits.
        if (extra == null) {
            extra = new Bundle();
        }

        // Manual plus expedited asks the sync framework to run now, ahead of other pending syncs
        // and regardless of the usual sync settings.
        if (immediate) {
            extra.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extra.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }
        // The spec is written last, so it overwrites any SYNC_SPEC value already present in a
        // caller's bundle.
        extra.putInt("com.raldatra.android.extra.SYNC_SPEC", spec.toBits());

        account.requestSync(extra);
    }


    /**
     * Starts an immediate sync with the default spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#defaultSpec()
     */
    public static void requestSpecQ(AccountInfo account) {
        requestSync(account, true, SyncSpec.defaultSpec());
    }

    /**
     * Starts an immediate sync with the user spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#userSpec()
     */
    public static void requestUserSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.userSpec());
    }

    /**
     * Requests PNRs older than the first day of the month before the given date, e.g. a date in
     * 2021-03 sends "2021-02-01".
     */
    public static void requestLoadMorePnrs(AccountInfo account, ZonedInstant date) {
        final Bundle extra = new Bundle();
        extra.putString("com.raldatra.android.extra.LOAD_MORE_PNRS_BEFORE_DATE", formatPreviousMonth(date));

        requestSyncWithExtras(account, true, SyncSpec.loadMoreUserSpec(), extra);
    }

    /**
     * Starts an immediate sync with the PNR app spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#pnrsAppSpec()
     */
    public static void requestSpecA(AccountInfo account) {
        requestSync(account, true, SyncSpec.pnrsAppSpec());
    }

    /**
     * Starts an immediate sync with the PNR push spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#pnrsPushSpec()
     */
    public static void requestPnrsSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.pnrsPushSpec());
    }

    /**
     * Starts an immediate sync with the full PNR push spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#pnrsFullPushSpec()
     */
    public static void requestForcedPnrsSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.pnrsFullPushSpec());
    }

    /**
     * Marks user activity and requests a PNR refresh from the first page.
     */
    public static void resetAndSync(AccountInfo account) {
        // User activity is marked before the request is made, so the trigger manager sees it
        // before the sync starts.
        SyncTriggerManager.getInstance().markUserActivity();
        requestSyncFromPage(account, 0);
    }

    public static void requestSyncFromPage(AccountInfo account, int page) {
        // The page is carried as the retry index, so page 0 restarts the PNR refresh from the
        // beginning.
        final Bundle extra = IntentRetrier.putRetryIndex(new Bundle(), page);
        requestSyncWithExtras(account, true, SyncSpec.pnrsRefreshAppSpec(), extra);
    }

    /**
     * Starts an immediate sync with the user refresh app spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#userRefreshApp()
     */
    public static void requestSpecU(AccountInfo account) {
        requestSync(account, true, SyncSpec.userRefreshApp());
    }

    /**
     * Starts an immediate sync with the user refresh push spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#userRefreshPush()
     */
    public static void requestUserRefreshPushSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.userRefreshPush());
    }

    /**
     * Starts an immediate sync with the full push spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#fullPushSync()
     */
    public static void requestForcedUserSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.fullPushSync());
    }

    /**
     * Starts an immediate sync with the all push refresh spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#allPushRefresh()
     */
    public static void requestFullSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.allPushRefresh());
    }

    /**
     * Starts an immediate sync with the full app refresh spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#fullAppRefresh()
     */
    public static void requestLanguageSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.fullAppRefresh());
    }

    /**
     * Starts an immediate full sync, e.g. after the local data was wiped.
     *
     * @param account the account to sync.
     * @see SyncSpec#fullAppRefresh()
     */
    public static void requestSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.fullAppRefresh());
    }

    /**
     * Starts an immediate sync with the full push refresh spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#fullPushRefresh()
     */
    public static void requestForcedFullSync(AccountInfo account) {
        requestSync(account, true, SyncSpec.fullPushRefresh());
    }

    /**
     * Starts an immediate sync with the full user refresh spec.
     *
     * @param account the account to sync.
     * @see SyncSpec#fullUserRefresh()
     */
    public static void requestSpecG(AccountInfo account) {
        requestSync(account, true, SyncSpec.fullUserRefresh());
    }
}
