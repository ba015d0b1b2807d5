/*
 * Gson-mapped directory server data; all three fields are nullable, so any of them may be missing
 * after parsing.
 */
package com.norladex.three_d_secure.internal.adyen

import com.google.gson.annotations.SerializedName

internal data class AdyenDTO(
    @SerializedName(value = "publicKey") val publicKey: String?,
    @SerializedName(value = "directoryServerId") val directoryServerId: String?,
    @SerializedName(value = "specificationVersion") val specificationVersion: String?,
)
