/*
 * Enqueues FCM device registration for a user through FcmRegistrationService.
 */
package com.raldatra.android.feature.login

import android.content.Context
import com.raldatra.android.content.FcmRegistrationService
import com.raldatra.android.util.PlayServicesUtils

class FcmRegistrationServiceWrapper(private val context: Context) {

    fun registerDevice(userId: String) {
        // When Play Services is unavailable, the call does nothing, with no error or retry.
        if (PlayServicesUtils.isAvailable(context)) {
            val intent = FcmRegistrationService.createRegistrationIntentForLevel(
                context,
                userId,
                2
            )
            FcmRegistrationService.enqueueRegistration(context, intent)
        }
    }
}
