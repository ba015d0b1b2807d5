/*
 * Maps AdyenAuthDomain into V2AuthenticationDto. It copies the four SDK strings unchanged into an
 * AppInfoDto under sdkData and unpacks the ephemeral key into its four components.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

internal class ThreeDsV1RequestMapper : RequestMapper {
    /**
     * Return type narrows FrictionlessRequest to V2AuthenticationDto; deviceChannel is always the
     * literal "app".
     */
    override fun map(requestDomain: AdyenAuthDomain): V2AuthenticationDto {
        return  V2AuthenticationDto(
            deviceChannel = "app",
            sdkData = AppInfoDto(
                sdkApplicationId = requestDomain.sdkApplicationId,
                sdkTransactionId = requestDomain.sdkTransactionId,
                sdkDeviceData = requestDomain.sdkDeviceData,
                sdkReferenceNumber = requestDomain.sdkReferenceNumber,
                sdkEphemeralPublicKey = with(requestDomain.sdkEphemeralKey){
                    // Each !! throws NullPointerException if that key component is null, so the
                    // key must be fully populated before mapping.
                    AdyenSdkEphemeralKeyDto(
                        keyType = getKty()!!,
                        curve = getCrv()!!,
                        xCoordinate = getXCoordinate()!!,
                        yCoordinate = getYCoordinate()!!,
                    )
                },
            ),
        )
    }
}
