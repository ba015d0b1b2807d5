/*
 * A request body holding the device channel and the app data. It differs from V2AuthenticationDto
 * only in the JSON key for that data: appInfo here, sdkData there.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.annotations.SerializedName

internal data class V1AuthenticationDto(

    @SerializedName("deviceChannel")
    val deviceChannel: String,

    @SerializedName("appInfo")
    val appInfo: AppInfoDto

) : FrictionlessRequest {

    override fun toString(): String {

        return "AdyenAuthenticationV1DTO(" +
                "deviceChannel=$deviceChannel, " +
                "appInfo=$appInfo)"
    }

}
