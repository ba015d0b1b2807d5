package com.norladex.three_d_secure.sdk_information

/**
 * Versions of this SDK and of the payment service providers' SDKs it runs.
 */
data class SdkInformationData(
    val sdkVersion: String,
    val adyenVersion: String,
    val cybersourceVersion: String,
)
