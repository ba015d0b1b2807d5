package com.norladex.three_d_secure.internal.cardinal.challenge

import com.google.gson.annotations.SerializedName

/**
 * The challenge the card SDK continues: its transaction id and encoded payload.
 */
internal data class CardinalChallenge(
    @SerializedName("transactionId") val transactionId: String,
    @SerializedName("payload") val payload: String,
)
