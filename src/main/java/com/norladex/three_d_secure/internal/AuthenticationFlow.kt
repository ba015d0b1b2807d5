/*
 * Contract for one authentication flow, run on an activity and reporting success, a
 * WrappedException error, or cancellation.
 */
package com.norladex.three_d_secure.internal

import android.app.Activity

interface AuthenticationFlow {
    fun authenticate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    )
}
