/*
 * Performs token login over the API and then the post-login account sync, reporting each outcome
 * through callbacks. loginWithToken requests authorization, builds an SSO Account2 from the
 * returned user and the token, and passes the response on. syncUserData requests a sync for the
 * application's current account and runs an AccountCompletionTask whose listener maps to the given
 * callbacks.
 */
package com.raldatra.android.feature.login

import com.raldatra.android.CaptainApplication
import com.raldatra.android.accounts.Account2
import com.raldatra.android.http.ApiClient
import com.raldatra.android.http.callback.ApiCallback
import com.raldatra.android.http.model.request.NotificationSource
import com.raldatra.android.http.model.response.AccountResponse
import com.raldatra.android.sync.SyncRequests
import com.raldatra.android.sync.task.AccountCompletionTask
import com.raldatra.android.sync.task.CompletionTask
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.Response

class LoginRepository(
    private val application: CaptainApplication,
    private val captainClient: ApiClient
) {

    fun loginWithToken(
        token: String,
        onSuccess: (AccountResponse) -> Unit,
        onError: () -> Unit
    ) {
        captainClient.getAuthorization(NotificationSource.USER, token).enqueue(object : ApiCallback<AccountResponse>() {

            override fun handleResponse(userResponse: AccountResponse, response: Response<*>) {
                // The new account is handed to application.onAccountRemoved before onSuccess runs.
                val account: Account2 = Account2.create(application, userResponse.user, token, LoginType.SSO)
                application.onAccountRemoved(account)
                onSuccess(userResponse)
            }

            override fun onRequestFinished(withSuccess: Boolean) {
                // Only an unsuccessful finish records the exception and calls onError; success is
                // handled in handleResponse.
                if (!withSuccess) {
                    FirebaseCrashlytics.getInstance().recordException(
                        IllegalStateException("Unable to login with token")
                    )
                    onError()
                }
            }
        })
    }

    fun syncUserData(
        userResponse: AccountResponse,
        onSuccess: (String) -> Unit,
        onError: () -> Unit
    ) {
        SyncRequests.requestSpecG(application.account.androidAccount)
        val completionTask: CompletionTask<AccountResponse> =
            AccountCompletionTask(application, application.account, object : CompletionTask.CompletionListener {

                override fun onSuccess() {
                    // The id comes from application.account at the moment the task succeeds, not
                    // from userResponse.
                    onSuccess.invoke(application.account.userId)
                }

                override fun onFailure() {
                    onError()
                }
            })
        completionTask.execute(userResponse)
    }
}
