package com.norladex.three_d_secure.internal.adyen.frictionless

internal sealed class FrictionlessResponse {
    // Returned Fingerprint response info
    class Unprocessed(val response: AdyenAuthWithoutFingerprintDomain): FrictionlessResponse()
    /**
     * Carries no detail; clients report it through onError with a fixed message.
     */
    object Failure : FrictionlessResponse()
    // Fingerprint completed successfully
    object Completed: FrictionlessResponse()
}
