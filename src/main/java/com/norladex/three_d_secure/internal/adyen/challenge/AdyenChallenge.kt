package com.norladex.three_d_secure.internal.adyen.challenge

import com.google.gson.annotations.SerializedName

/**
 * The challenge fields the Adyen SDK needs to run a 3DS2 challenge.
 */
internal data class AdyenChallenge(
    @SerializedName("specificationVersion") val specificationVersion: String,
    @SerializedName("threeDSecureServerTransactionId") val threeDSecureServerTransactionId: String,
    @SerializedName("transactionId") val transactionId: String,
    @SerializedName("acsReferenceNumber") val acsReferenceNumber: String,
    @SerializedName("acsSignedContent") val acsSignedContent: String,
)
