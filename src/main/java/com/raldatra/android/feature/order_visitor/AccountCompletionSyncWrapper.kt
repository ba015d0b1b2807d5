/*
 * Sends sync signals for a provider's current account. syncAccount reports completion and
 * unsyncAccount reports start to the SyncTriggerManager singleton. The other two methods run an
 * AccountCompletionTask on a response, or pass the Android account to SyncRequests.requestSpecU.
 */
package com.raldatra.android.feature.order_visitor

import com.raldatra.android.http.model.response.AccountResponse
import com.raldatra.android.sync.SyncRequests
import com.raldatra.android.sync.SyncTriggerManager
import com.raldatra.android.sync.task.AccountCompletionTask

public class AccountCompletionSyncWrapper(private val account: AccountProvider) {

    fun syncAccount() {
        // Despite its name, this reports completion; OrderRefresher calls it after deletions or on
        // error.
        SyncTriggerManager.getInstance().onSyncComplete(account.account)
    }

    fun unsyncAccount() {
        SyncTriggerManager.getInstance().onSyncStart(account.account)
    }

    fun syncAccountResponse(accountResponse: AccountResponse) {
        AccountCompletionTask(account.context, account.account, null).execute(accountResponse)
    }

    fun syncAccountDetails() {
        SyncRequests.requestSpecU(account.account.androidAccount)
    }
}
