/*
 * Holds a single process-wide challenge callback and routes an activity result to it. A RESULT_OK
 * code with a non-null result goes to onResult; anything else goes to onCancel.
 */
package com.norladex.three_d_secure.internal.v1

import android.app.Activity
import com.norladex.three_d_secure.internal.v1.ui.ChallengeResult

internal object ChallengeCallbackManager {

    private var callback: Callback? = null

    interface Callback {
        fun onCancel()
        fun onResult(result: ChallengeResult)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun clearCallback() {
        this.callback =
            null
    }

    /**
     * If no callback is set, the result is dropped silently.
     */
    fun dispatchResult(resultCode: Int, result: ChallengeResult?) {
        if (resultCode == Activity.RESULT_OK && result != null) {
            this.callback?.onResult(result)
        } else {
            this.callback?.onCancel()
        }
    }
}
