/*
 * Carries the same four key members as AdyenSdkEphemeralKey, under descriptive non-null property
 * names, and is nested in AppInfoDto. The data class supplies equality and hashing.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.annotations.SerializedName

internal data class AdyenSdkEphemeralKeyDto(

    @SerializedName("kty")
    val keyType: String,

    @SerializedName("crv")
    val curve: String,

    @SerializedName("x")
    val xCoordinate: String,

    @SerializedName("y")
    val yCoordinate: String

) {

    override fun toString(): String {

        return "AdyenSdkEphemeralKeyDTO(" +
                "kty=$keyType, " +
                "crv=$curve, " +
                "x=$xCoordinate, " +
                "y=$yCoordinate)"

    }

}
