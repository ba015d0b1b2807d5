package com.norladex.three_d_secure.internal.adyen.challenge

import com.google.gson.annotations.SerializedName

/**
 * Body of the challenged authentication request: the transaction status the challenge ended with.
 */
internal data class ChallengeRequestBody(
    @SerializedName("transactionStatus") val transactionStatus: String,
)
