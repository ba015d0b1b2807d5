/*
 * A request body holding the device channel and AppInfoDto under the JSON key sdkData.
 * V1AuthenticationDto uses appInfo for the same data.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.annotations.SerializedName

internal data class V2AuthenticationDto(

    @SerializedName("deviceChannel")
    val deviceChannel: String,

    @SerializedName("sdkData")
    val sdkData: AppInfoDto

) : FrictionlessRequest {

    override fun toString(): String {

        return "AdyenAuthenticationV2DTO(" +
                "deviceChannel=$deviceChannel, " +
                "sdkData=$sdkData)"
    }

}
