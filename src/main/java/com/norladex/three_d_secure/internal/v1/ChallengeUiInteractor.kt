/*
 * Starts the V1 challenge activity and turns its later outcome back into the caller's callbacks.
 * launch first registers a handler on ChallengeCallbackManager and then starts the activity, so a
 * result dispatched by the manager reaches that handler. The handler maps a completed result to
 * onComplete, an error result to onError with a ChallengeException, and a cancel to onCancel, then
 * removes itself from the manager.
 */
package com.norladex.three_d_secure.internal.v1

import android.app.Activity
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.v1.ui.ChallengeResult
import com.norladex.three_d_secure.internal.v1.ui.V1ChallengeExecutorActivity
import com.norladex.three_d_secure.internal.utils.exhaustive

internal class ChallengeUiInteractor(
    private val callbackManager: ChallengeCallbackManager,
    private val sdkConfiguration: SdkConfiguration,
) {

    fun launch(
        challengeResponse: ChallengeResponse,
        activity: Activity,
        onComplete: () -> Unit,
        onError: (error: ChallengeException) -> Unit,
        onCancel: () -> Unit,
    ) {
        // The manager holds only one handler, so launching a second challenge replaces the first
        // one's handler.
        callbackManager.setCallback(
            ChallengeCallbackHandler(onComplete, onError, onCancel),
        )

        startChallengeActivity(activity, challengeResponse)
    }

    private fun startChallengeActivity(activity: Activity, challengeResponse: ChallengeResponse) {
        activity.startActivityForResult(
            V1ChallengeExecutorActivity.createIntent(
                context = activity,
                uiCustomisation = sdkConfiguration.uiCustomisation,
                challengeResponse = challengeResponse,
            ),
            0,
        )
    }

    private inner class ChallengeCallbackHandler(
        private val onComplete: () -> Unit,
        private val onError: (error: ChallengeException) -> Unit,
        private val onCancel: () -> Unit,
    ) : ChallengeCallbackManager.Callback {
        override fun onResult(result: ChallengeResult) {
            when (result) {
                is ChallengeResult.Completed -> onComplete()
                is ChallengeResult.Error -> onError(ChallengeException(result.message))
            }.exhaustive
            // Clearing after each outcome means a later dispatch finds no callback and is ignored.
            callbackManager.clearCallback()
        }

        override fun onCancel() {
            this.onCancel.invoke()
            callbackManager.clearCallback()
        }
    }
}
