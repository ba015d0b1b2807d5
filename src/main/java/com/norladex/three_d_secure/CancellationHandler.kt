package com.norladex.three_d_secure

import com.norladex.three_d_secure.internal.network.NetworkClient

/**
 * When calling [ThreeDSecureClient.startSession] a [CancellationHandler] is returned. This provides
 * a callback that you can use to cancel any outstanding requests in the 3DS SDK.
 */
class CancellationHandler internal constructor(private val networkClient: NetworkClient) {
    /**
     * Cancels any outstanding 3DS SDK requests.
     */
    fun cancel() {
        // Cancels requests on the shared NetworkClient, so it also affects other sessions built
        // from the same client.
        networkClient.cancelAll()
    }
}
