package com.norladex.three_d_secure.internal.adyen.frictionless

internal class ThreeDsV1RequestMapper : RequestMapper {
    /**
     * Return type narrows FrictionlessRequest to V2AuthenticationDto; platform is always the
     * literal "app".
     */
    override fun map(requestDomain: AdyenAuthDomain): V2AuthenticationDto {
        return  V2AuthenticationDto(
            platform = "app",
            appInfo = AppInfoDto(
                sdkAppID = requestDomain.sdkApplicationId,
                sdkTransId = requestDomain.sdkTransactionId,
                sdkEncData = requestDomain.sdkDeviceData,
                sdkReferenceNumber = requestDomain.sdkReferenceNumber,
                sdkEphemeralKey = with(requestDomain.sdkEphemeralKey){
                    // Renames the key coordinates to the DTO's x and y fields; kty and crv pass
                    // through unchanged.
                    AdyenSdkEphemeralKeyDto(
                        kty = kty,
                        crv = crv,
                        x = xCoordinate,
                        y = yCoordinate,
                    )
                },
            ),
        )
    }
}
