/*
 * Sends the user to HomeActivity, launched together with its declared parent stack through
 * TaskStackBuilder.
 */
package com.raldatra.android.feature.login

import android.app.TaskStackBuilder
import android.content.Context
import com.raldatra.android.HomeActivity

class LoginNavigator(private val context: Context) {

    fun openHome() {
        TaskStackBuilder.create(context)
            .addNextIntentWithParentStack(HomeActivity.createIntent(context))
            .startActivities()
    }
}
