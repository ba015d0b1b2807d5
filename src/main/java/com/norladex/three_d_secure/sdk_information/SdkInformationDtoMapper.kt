/*
 * Turns SdkInformationData into an SDKInformationDTO with the operating system fixed as Android
 * and two fixed provider names, each paired with its matching version field from the data.
 */
package com.norladex.three_d_secure.sdk_information

class SdkInformationDtoMapper {
    companion object SdkInformationDtoMapperFactory {
        fun create() = SdkInformationDtoMapper()
    }

    /**
     * run makes the data the receiver, so sdkVersion, adyenVersion and cybersourceVersion are read
     * from it; the provider list order never changes.
     */
    fun map(sdkInformationData: SdkInformationData) = sdkInformationData.run {
        SDKInformationDTO(
                version = sdkVersion,
                operatingSystem = "Android",
                paymentServiceProviders = listOf(
                        SDKInformationDTO.PaymentServiceProvider(
                                paymentServiceProvider = "Adyen",
                                version = adyenVersion
                        ),
                        SDKInformationDTO.PaymentServiceProvider(
                                paymentServiceProvider = "Cybersource",
                                version = cybersourceVersion
                        )
                )
        )
    }
}
