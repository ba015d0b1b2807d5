/*
 * Base for the companion workers. doWork requires a user id in the input data, stores it in
 * userId, and only then calls createResult, so subclasses can read userId there.
 */
package com.raldatra.android.feature.companion

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.raldatra.android.accounts.Account2
import com.raldatra.android.app.AccountChangeListener

abstract class CompanionWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    protected lateinit var userId: String

    protected fun getAccount(userId: String): Account2 {
        return (applicationContext as AccountChangeListener).findAccount(userId)
    }

    protected val atTimeHint: Long
        get() = inputData.getLong("com.raldatra.android.extra.AT_TIME_HINT", System.currentTimeMillis())

    override fun doWork(): Result {
        check(inputData.keyValueMap.containsKey("com.raldatra.android.extra.USER_ID")) { "User ID must be set" }
        this.userId = inputData.getString("com.raldatra.android.extra.USER_ID")!!
        return createResult()
    }

    protected abstract fun createResult(): Result

    companion object

}
