/*
 * Keeps one broadcast alarm in step with the earliest boarding time for the worker's user.
 * createResult loads that time and builds the PendingIntent from the createAlarmIntent getter. It
 * then sets the alarm at that time, or cancels it when no time is found, and always reports
 * success.
 */
package com.raldatra.android.feature.companion.alarm

import android.app.PendingIntent
import android.content.Context
import androidx.work.WorkerParameters
import com.raldatra.android.app.AlarmSchedulers
import com.raldatra.android.companion.EarliestBoardingTimeTask
import com.raldatra.android.content.CompanionReceiver
import com.raldatra.android.feature.companion.CompanionWorker
import com.raldatra.android.util.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AlarmCompanionWorker(appContext: Context, params: WorkerParameters) : CompanionWorker(appContext, params) {

    private val createAlarmIntent: PendingIntent
        get() {
            val intent = CompanionReceiver.createBoundReachedIntent(applicationContext, userId)
            // Request code 0 with FLAG_UPDATE_CURRENT lets a later run reuse a matching
            // PendingIntent, so set replaces the earlier alarm and cancel can find it.
            return PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

    override fun createResult(): Result {
        val task = EarliestBoardingTimeTask(applicationContext, getAccount(userId), atTimeHint)
        val boundTime = task.load()
        val alarmManager = AlarmSchedulers.create(applicationContext)
        val alarmIntent = createAlarmIntent
        // A null time means there is nothing to wait for, so any pending alarm is removed.
        if(boundTime == null) {
            Logger.logDebug(TAG, "Removing 'bound update' alarm")
            alarmManager.cancel(alarmIntent)
        } else {
            // The loaded time is treated as epoch milliseconds; DATE_FORMAT is used only for this
            // log line.
            Logger.logDebug(TAG, "Adding/updating 'bound update' alarm at ${DATE_FORMAT.format(Date(boundTime))})")
            alarmManager.set(0, boundTime, alarmIntent)
        }
        return Result.success()
    }

    companion object {

        private val TAG = Logger.truncateTag("AlarmCompanionWorker")

        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)
    }
}
