/*
 * Trampoline activity that takes the v1 part of the UiCustomisation and launches
 * V1ChallengeActivity for a result. When that returns, it passes the result code and any
 * ChallengeResult to ChallengeCallbackManager, then finishes itself. Callers therefore learn the
 * outcome through the callback manager, not through this activity's result.
 */
package com.norladex.three_d_secure.internal.v1.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norladex.three_d_secure.internal.v1.ChallengeCallbackManager
import com.norladex.three_d_secure.internal.v1.ChallengeResponse
import com.norladex.three_d_secure.uicustomisation.UiCustomisation
import com.norladex.three_d_secure.uicustomisation.v1challenge.V1ChallengeUiCustomisation

internal class V1ChallengeExecutorActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_CUSTOMISATION = "extra_customisation"
        private const val EXTRA_CHALLENGE = "extra_challenge"
        private const val REQUEST_CHALLENGE = 1

        fun createIntent(context: Context, uiCustomisation: UiCustomisation?, challengeResponse: ChallengeResponse): Intent {
            return Intent(context, V1ChallengeExecutorActivity::class.java)
                .putExtra(EXTRA_CUSTOMISATION, uiCustomisation?.v1ChallengeUiCustomisation)
                .putExtra(EXTRA_CHALLENGE, challengeResponse)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked. Data is null when the challenge was backed out of, so a
        // null result is dispatched along with RESULT_CANCELED.
        val result = V1ChallengeActivity.getResult(data)
        ChallengeCallbackManager.dispatchResult(resultCode, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val customisation = intent.getParcelableExtra<V1ChallengeUiCustomisation?>(EXTRA_CUSTOMISATION)
        val challenge = intent.getParcelableExtra<ChallengeResponse?>(EXTRA_CHALLENGE)
            ?: throw IllegalStateException("Required challenge is missing.")

        startActivityForResult(V1ChallengeActivity.createIntent(this, customisation, challenge), REQUEST_CHALLENGE)
    }
}
