package com.norladex.three_d_secure

/**
 * Implemented by the host app to receive the outcome of one session started through
 * ThreeDSecureClient.startSession.
 */
interface AuthenticationCallback {
    /**
     * Called when an authentication is concluded.
     */
    fun onSuccess()

    /**
     * Called if an error occurs authenticating the payment.
     */
    fun onError(error: ThreeDSecureException)

    /**
     * Called when the user cancelled the authentication.
     */
    fun onCancel()
}
