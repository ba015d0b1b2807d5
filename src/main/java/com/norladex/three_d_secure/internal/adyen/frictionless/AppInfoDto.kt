package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.annotations.SerializedName

/**
 * Describes the app-side SDK data: application id, device data, reference number, transaction id
 * and the ephemeral public key as a nested object. Gson writes each property under its
 * SerializedName. Both V1AuthenticationDto and V2AuthenticationDto embed it.
 */
internal data class AppInfoDto(

    @SerializedName("sdkApplicationId")
    val sdkApplicationId: String,

    @SerializedName("sdkDeviceData")
    val sdkDeviceData: String,

    @SerializedName("sdkReferenceNumber")
    val sdkReferenceNumber: String,

    @SerializedName("sdkTransactionId")
    val sdkTransactionId: String,

    @SerializedName("sdkEphemeralPublicKey")
    val sdkEphemeralPublicKey: AdyenSdkEphemeralKeyDto

) {

    override fun toString(): String {

        return "AdyenAuthenticationAppInfoDTO(" +
                "sdkApplicationId=$sdkApplicationId, " +
                "sdkDeviceData=$sdkDeviceData, " +
                "sdkReferenceNumber=$sdkReferenceNumber, " +
                "sdkTransactionId=$sdkTransactionId, " +
                "sdkEphemeralPublicKey=$sdkEphemeralPublicKey)"
    }

}
