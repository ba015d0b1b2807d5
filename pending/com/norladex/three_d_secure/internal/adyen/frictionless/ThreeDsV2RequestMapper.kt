package com.norladex.three_d_secure.internal.adyen.frictionless

internal class ThreeDsV2RequestMapper : RequestMapper {
    /**
     * Return type narrows FrictionlessRequest to V1AuthenticationDto; platform is always the
     * literal "app".
     */
    override fun map(requestDomain: AdyenAuthDomain): V1AuthenticationDto {
        return  V1AuthenticationDto(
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
