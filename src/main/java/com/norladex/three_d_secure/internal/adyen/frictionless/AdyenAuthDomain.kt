/*
 * Holds the SDK values that both request mappers copy into the authentication request body.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

internal data class AdyenAuthDomain(
    val sdkApplicationId: String,
    val sdkDeviceData: String,
    val sdkReferenceNumber: String,
    val sdkTransactionId: String,
    val sdkEphemeralKey: AdyenSdkEphemeralKey,
)
