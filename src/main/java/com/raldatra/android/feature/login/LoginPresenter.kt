/*
 * Drives deep-link login: the first path segment is used as a token, the repository logs in and
 * then syncs, and FCM registration follows a successful sync. Every path, whether it succeeds or
 * fails, ends by opening home.
 */
package com.raldatra.android.feature.login

import com.raldatra.android.http.model.response.AccountResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics

class LoginPresenter(
    private val repository: LoginRepository,
    private val navigator: LoginNavigator,
    private val fcmRegistrationServiceWrapper: FcmRegistrationServiceWrapper
) {

    fun handleDeepLink(pathSegments: List<String>) {
        if (pathSegments.isNotEmpty()) {
            // Only the first segment is read; for example, segments [abc, x] log in with token
            // abc.
            val token = pathSegments[0]
            repository.loginWithToken(
                token = token,
                onSuccess = {
                    syncAccount(it, token)
                },
                onError = {
                    navigator.openHome()
                }
            )
        } else {
            navigator.openHome()
        }
    }

    fun syncAccount(
        response: AccountResponse,
        token: String
    ) {
        // On success, the user id is registered with FCM before home opens; a sync failure is
        // recorded in Crashlytics instead.
        repository.syncUserData(
            userResponse = response,
            onSuccess = { userId ->
                fcmRegistrationServiceWrapper.registerDevice(userId)
                navigator.openHome()
            },
            onError = {
                FirebaseCrashlytics.getInstance().recordException(
                    IllegalStateException("Unable to sync data for login with token")
                )
                navigator.openHome()
            }
        )
    }
}
