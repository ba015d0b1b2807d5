/*
 * Enqueues the companion background jobs with WorkManager and builds each request through one
 * shared RequestFactory. Alarm requests are enqueued as plain work, so repeated calls add separate
 * jobs. The notification jobs go through unique work with REPLACE, so a newer call supersedes a
 * pending job with the same name.
 */
package com.raldatra.android.feature.companion

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

object CompanionScheduler {

    private val workScheduler = RequestFactory()

    fun scheduleAlarm(userId: String) {
        WorkManager.getInstance()
                .enqueue(workScheduler.createAlarmRequest(userId))
    }

    fun scheduleDeleteNotification(userId: String, notificationId: String) {
        // REPLACE under a name per user and notification id keeps a single pending delete for
        // each notification. A newer call for the same notification cancels the older pending one.
        WorkManager.getInstance()
                .beginUniqueWork(
                        "delete_notification_${userId}_$notificationId",
                        ExistingWorkPolicy.REPLACE,
                        workScheduler.createNotificationRequest(userId, notificationId))
                .enqueue()
    }

    /**
     * The unique name contains no user id, so an update for one user replaces a pending update for
     * any user.
     */
    fun scheduleUpdateNotifications(userId: String, forceAlert: Boolean) {
        WorkManager.getInstance()
                .beginUniqueWork(
                        "update_notification",
                        ExistingWorkPolicy.REPLACE,
                        workScheduler.createUpdateRequest(userId, forceAlert))
                .enqueue()
    }

    /**
     * The planned update uses its own unique name, so it does not replace a pending immediate
     * update.
     */
    fun schedulePlannedUpdate(userId: String, forceAlert: Boolean, atTimeHint: Long) {
        WorkManager.getInstance()
                .beginUniqueWork(
                        "update_planed_notification",
                        ExistingWorkPolicy.REPLACE,
                        workScheduler.createPlannedUpdateRequest(userId, forceAlert, atTimeHint))
                .enqueue()
    }
}
