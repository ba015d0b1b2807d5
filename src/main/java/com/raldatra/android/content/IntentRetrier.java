package com.raldatra.android.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.raldatra.android.app.AlarmSchedulers;
import com.raldatra.android.util.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Schedules a broadcast or service intent to be sent again after a delay, stopping once the
 * RetryPolicy's retry limit is exceeded.
 */
public class IntentRetrier {

    private static final String LOG_TAG = Logger.truncateTag("IntentRetrier");

    private final Context context;
    private final RetryPolicy policy;

    public IntentRetrier(Context context, RetryPolicy policy) {
        this.context = context;
        this.policy = policy;
    }

    /**
     * Cancels an existing pending intent.
     *
     * @param intent the intent to cancel.
     */
    public static void sendRetryBroadcast(Context context, Intent intent) {
        // Same request code and flags as the scheduling path, so this matches the pending intent
        // set up by retryWithBroadcast for an equal intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        cancelPending(context, pendingIntent);
    }

    /**
     * Cancels an existing pending intent.
     *
     * @param pendingIntent the pending intent to cancel.
     */
    private static void cancelPending(Context context, PendingIntent pendingIntent) {
        AlarmSchedulers.create(context).cancel(pendingIntent);
    }

    public static int getRetryIndex(Intent intent) {
        return getRetryIndexFrom(intent.getExtras());
    }

    public static int getRetryIndexFrom(Bundle extras) {
        // -1 means no retry index is present, either because there are no extras or because the
        // key is missing.
        return extras != null ? extras.getInt("com.raldatra.android.extra..RETRY_INDEX", -1) : -1;
    }

    /**
     * <p>Schedule a retry for a given pending intent.</p>
     *
     * @param pendingIntent the pending intent to retry.
     * @param messageId the index of the retry being scheduled.
     * @return <code>true</code> if scheduling succeeded, <code>false</code> if the maximum number
     * of attempts has been exceeded.
     */
    private boolean scheduleRetry(PendingIntent pendingIntent, int messageId) {
        // Retries up to and including index getMaxRetries() are scheduled; with maxRetries 3,
        // indexes 0 to 3 run and 4 stops.
        if (messageId > policy.getMaxRetries()) {
            Logger.logDebug(LOG_TAG, "Stop retrying after "+ messageId +" tries");
            return false;
        } else {
            long delay = policy.getDelay(messageId);
            Logger.logDebug(LOG_TAG, "Scheduling operation in "+ delay +"ms, retry #"+ (messageId + 1));
            // ELAPSED_REALTIME does not wake the device, so the retry may be delivered later than
            // the computed delay.
            AlarmSchedulers.create(context).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
            return true;
        }
    }

    public static Bundle putRetryIndex(Bundle extras, int messageId) {
        extras.putInt("com.raldatra.android.extra..RETRY_INDEX", messageId);
        return extras;
    }

    /**
     * Schedule the broadcast intent to be send at a later time, subject to the retry policy defined
     * when creating this IntentRetrier.
     *
     * @param intent the intent to retry
     * @param messageId the index of the retry, this has to be <code>0</code> for the first retry and it'll be
     * incremented.
     * @return <code>true</code> if scheduling succeeded, <code>false</code> if the maximum number
     * of attempts has been exceeded.
     */
    public boolean retryWithBroadcast(Intent intent, int messageId) {
        // The next attempt carries messageId + 1, which the receiver reads back with getRetryIndex
        // before calling again.
        intent.putExtra("com.raldatra.android.extra..RETRY_INDEX", messageId + 1);
        // Request code 0 with FLAG_UPDATE_CURRENT means a pending retry for an equal intent is
        // replaced rather than added to.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return scheduleRetry(pendingIntent, messageId);
    }

    /**
     * Schedule the service intent to be started at a later time, subject to the retry policy defined
     * when creating this IntentRetrier.
     *
     * @param intent the intent to retry
     * @param messageId the index of the retry, this has to be <code>0</code> for the first retry and it'll be
     * incremented.
     * @return <code>true</code> if scheduling succeeded, <code>false</code> if the maximum number
     * of attempts has been exceeded.
     */
    public boolean retryWithService(Intent intent, int messageId) {
        intent.putExtra("com.raldatra.android.extra..RETRY_INDEX", messageId + 1);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return scheduleRetry(pendingIntent, messageId);
    }

    public interface RetryPolicy {
        int getMaxRetries();

        long getDelay(int retryNumber);
    }

    public static class ExponentialBackoffPolicy implements RetryPolicy {

        private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

        private final long baseDelay;

        private final int maxRetries;

        public ExponentialBackoffPolicy(long baseDelay, int maxRetries) {
            this.baseDelay = baseDelay;
            this.maxRetries = maxRetries;
        }

        @Override
        public int getMaxRetries() {
            return maxRetries;
        }

        @Override
        public long getDelay(int retryNumber) {
            /*
             * In order to avoid a log of zero or of a negative value, values below 1 are raised to 1.
             */
            if (retryNumber < 1) {
                retryNumber = 1;
            }

            // Growth is logarithmic: with baseDelay 1000, retries 0 and 1 give 1000ms, 2 gives
            // about 1693ms and 10 gives about 3302ms.
            return (long) (baseDelay * (1.0 + Math.log(retryNumber)));
        }

    }
}
