/*
 * Maps the Adyen SDK's AuthenticationRequestParameters to an AdyenAuthDomain. It passes four
 * values positionally and parses the ephemeral public key JSON string into an AdyenSdkEphemeralKey
 * with the injected Gson.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.adyen.threeds2.AuthenticationRequestParameters
import com.google.gson.Gson

internal class AppInfoConverter(private val gson: Gson) {

    fun convert(configurationParams: AuthenticationRequestParameters) = AdyenAuthDomain(

        configurationParams.sdkAppID,
        configurationParams.deviceData,
        configurationParams.sdkReferenceNumber,
        configurationParams.sdkTransactionID,
        gson.fromJson(configurationParams.sdkEphemeralPublicKey, AdyenSdkEphemeralKey::class.java)

    )

}
