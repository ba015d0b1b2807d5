/*
 * Builds WorkManager one-time requests and their input data for the companion workers. Every
 * payload starts from buildUserData, so each one carries the user id that CompanionWorker.doWork
 * checks for. Alarm requests carry only that id. Notification requests add an action string,
 * either delete-notification or update-notifications, which sets apart the payloads sent to
 * NotificationCompanionWorker.
 */
package com.raldatra.android.feature.companion

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import com.raldatra.android.feature.companion.alarm.AlarmCompanionWorker
import com.raldatra.android.feature.companion.notification.NotificationCompanionWorker

class RequestFactory {

    private fun buildNotificationData(userId: String, notificationId: String): Data {
        return Data.Builder()
                .putAll(buildUserData(userId))
                .putString("com.raldatra.android.action.ACTION", "com.raldatra.android.action.DELETE_NOTIFICATION")
                .putString("com.raldatra.android.extra.NOTIFICATION_ID", notificationId)
                .build()
    }

    private fun buildUpdateData(userId: String, forceAlert: Boolean): Data {
        return Data.Builder()
                .putAll(buildUserData(userId))
                .putString("com.raldatra.android.action.ACTION", "com.raldatra.android.action.UPDATE_NOTIFICATIONS")
                .putBoolean("com.raldatra.android.extra.FORCE_ALERT", forceAlert)
                .build()
    }

    /**
     * Reuses the update payload, so a planned update carries the same action and force flag plus
     * the time hint that CompanionWorker.atTimeHint reads.
     */
    private fun buildPlannedUpdateData(userId: String, forceAlert: Boolean, atTimeHint: Long): Data {
        return Data.Builder()
                .putAll(buildUpdateData(userId, forceAlert))
                .putLong("com.raldatra.android.extra.AT_TIME_HINT", atTimeHint)
                .build()
    }

    /**
     * Returns a Data holding the single user-id key, which the other builders merge in through
     * putAll.
     */
    private fun buildUserData(userId: String): Data {
        return Data.Builder()
                .putString("com.raldatra.android.extra.USER_ID", userId)
                .build()
    }

    fun createAlarmRequest(userId: String): OneTimeWorkRequest {
        return OneTimeWorkRequest.Builder(AlarmCompanionWorker::class.java)
                .setInputData(buildUserData(userId))
                .build()
    }

    /**
     * Deletion and both kinds of update target the same worker class and differ only in their
     * input data.
     */
    fun createNotificationRequest(userId: String, notificationId: String): OneTimeWorkRequest {
        return OneTimeWorkRequest.Builder(NotificationCompanionWorker::class.java)
                .setInputData(buildNotificationData(userId, notificationId))
                .build()
    }

    fun createUpdateRequest(userId: String, forceAlert: Boolean): OneTimeWorkRequest {
        return OneTimeWorkRequest.Builder(NotificationCompanionWorker::class.java)
                .setInputData(buildUpdateData(userId, forceAlert))
                .build()
    }

    fun createPlannedUpdateRequest(userId: String, forceAlert: Boolean, atTimeHint: Long): OneTimeWorkRequest {
        return OneTimeWorkRequest.Builder(NotificationCompanionWorker::class.java)
                .setInputData(buildPlannedUpdateData(userId, forceAlert, atTimeHint))
                .build()
    }
}
