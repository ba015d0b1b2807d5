/*
 * Shows, mutes and removes companion notifications for one user, and keeps a per-key flag map as
 * JSON in account preferences. createResult creates the Notifier first and then dispatches on the
 * action input to either the delete handler or the update handler. Both handlers read the map,
 * change it and write it back; a flag whose isEnabled is true marks a muted companion. Each shown
 * or cancelled notification also enqueues a send or delete intent for CompanionSenderService. All
 * notifications share one fixed id, so the key, used as the tag, tells them apart.
 */
package com.raldatra.android.feature.companion.notification

import android.content.Context
import androidx.work.WorkerParameters
import com.raldatra.android.accounts.Account2
import com.raldatra.android.app.Notifier
import com.raldatra.android.app.NotifierFactory
import com.raldatra.android.companion.CompanionFlag
import com.raldatra.android.companion.CompanionNotificationLoader
import com.raldatra.android.content.CompanionSenderService
import com.raldatra.android.content.UserPreferences
import com.raldatra.android.feature.companion.CompanionWorker
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

class NotificationCompanionWorker(appContext: Context, params: WorkerParameters) : CompanionWorker(appContext, params) {

    private lateinit var notificationManager: Notifier

    /**
     * Each access rereads preferences and returns a new map, so callers keep one local copy,
     * change it and pass that copy to saveCompanionStates; edits made through a second access
     * would be lost.
     */
    private val companionStates: MutableMap<String, CompanionFlag>
        get() {
            val account = getAccount(userId)
            return if(account.isLoggedIn) loadCompanionStates(account) else HashMap()
        }

    private fun loadCompanionStates(account: Account2): MutableMap<String, CompanionFlag> {
        val json = account.preferences.readString("prefs:companionState")
        if(json.isNullOrEmpty()) {
            return HashMap()
        }
        return UserPreferences.GSON.fromJson<MutableMap<String, CompanionFlag>>(json, UserPreferences.MAP_TYPE)!!
    }

    private fun saveCompanionStates(companionStates: Map<String, CompanionFlag>) {
        // With no preferences for the account, the states are silently not saved.
        val preferences = getAccount(userId).preferences ?: return
        preferences.edit()
            .putString("prefs:companionState", UserPreferences.GSON.toJson(companionStates))
            .apply()
    }

    private fun handleUpdateNotifications() {
        // A null load result becomes an empty map, which makes the loop below drop every unmuted
        // state and cancel its notification.
        val notifications = CompanionNotificationLoader(applicationContext, getAccount(userId), inputData.getBoolean("com.raldatra.android.extra.FORCE_ALERT", false), atTimeHint).load() ?: LinkedHashMap()
        val companionStates = this.companionStates
        // Iterating over a copy of the entries lets companionStates.remove run inside the loop
        // without a concurrent modification error.
        HashSet(companionStates.entries).forEach {
            val key = it.key
            val companionFlag = it.value
            val removeIntent = CompanionSenderService.createDeleteCompanionIntent(applicationContext, userId, key)
            if(companionFlag.isEnabled) {
                // A muted companion is not shown.
                notifications.remove(key)
                notificationManager.cancel(key, -87117812)

                CompanionSenderService.enqueueWork(applicationContext, removeIntent)
            } else if(!notifications.containsKey(key)) {
                // The companion is no longer loaded, so its state is dropped.
                companionStates.remove(key)
                notificationManager.cancel(key, -87117812)

                CompanionSenderService.enqueueWork(applicationContext, removeIntent)
            }
        }

        // Show the remaining notifications and mark their companions as not muted.
        notifications.forEach {
            val notificationId = it.key
            val companionNotification = it.value
            notificationManager.notify(notificationId, -87117812, companionNotification.notification)

            val extender = companionNotification.wearableExtender
            if(extender != null) {
                val intent = CompanionSenderService.createSendCompanionIntent(applicationContext, userId, notificationId, extender.toBundle())
                CompanionSenderService.enqueueWork(applicationContext, intent)
            }

            // Every key that is shown ends up with an unmuted flag, created if missing, so the
            // next run keeps its state instead of dropping it.
            val companionFlag = companionStates[notificationId] ?: CompanionFlag().also {
                companionStates[notificationId] = it
            }
            companionFlag.isEnabled = false
        }
        saveCompanionStates(companionStates)
    }

    private fun handleDeleteNotification() {
        val extraNotificationId = inputData.getString("com.raldatra.android.extra.NOTIFICATION_ID")

        notificationManager.cancel(extraNotificationId, -87117812)

        // Remove the entry from the synced companions as well.
        val removeIntent = CompanionSenderService.createDeleteCompanionIntent(applicationContext, userId, extraNotificationId)
        CompanionSenderService.enqueueWork(applicationContext, removeIntent)

        // Mute the companion so that it is not shown again.
        val companionStates = this.companionStates
        // The notification id input is required: if it is absent and no stored flag matches, the
        // !! below throws.
        val companionFlag = companionStates[extraNotificationId] ?: CompanionFlag().also {
            companionStates[extraNotificationId!!] = it
        }
        companionFlag.isEnabled = true
        saveCompanionStates(companionStates)

        // Request an immediate sync of the account.
        val account = getAccount(userId)
        if(account.isLoggedIn) {
            account.syncer.requestSync()
        }
    }

    override fun createResult(): Result {
        // The notifier must be created before dispatch because both handlers use this lateinit
        // field.
        notificationManager = NotifierFactory.create(applicationContext)

        val extraAction = inputData.getString("com.raldatra.android.action.ACTION")
        // Any action other than the two handled ones throws instead of returning a result.
        when(extraAction) {
            "com.raldatra.android.action.DELETE_NOTIFICATION" -> handleDeleteNotification()
            "com.raldatra.android.action.UPDATE_NOTIFICATIONS" -> handleUpdateNotifications()
            else -> throw IllegalStateException("Unknown Action $extraAction")
        }
        return Result.success()
    }

    companion object {

        const val NOTIFICATION_LIMIT = 8
    }
}
