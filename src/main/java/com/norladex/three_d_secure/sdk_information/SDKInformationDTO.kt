/*
 * Gson-serialisable SDK description: operating system, SDK version and a list of payment service
 * providers with their versions, each written under its @SerializedName key.
 */
package com.norladex.three_d_secure.sdk_information

import com.google.gson.annotations.SerializedName

data class SDKInformationDTO(
        @SerializedName("operatingSystem") val operatingSystem: String,
        @SerializedName("version") val version: String,
        @SerializedName("paymentServiceProviders") val paymentServiceProviders: List<PaymentServiceProvider>
) {
    /**
     * One provider entry, serialised as a name/version pair.
     */
    data class PaymentServiceProvider(
            @SerializedName("paymentServiceProvider") val paymentServiceProvider: String,
            @SerializedName("version") val version: String
    )
}
