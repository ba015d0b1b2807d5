/*
 * Builds the encoded SDK information string: the stored data is mapped to a DTO, which the string
 * mapper then turns into JSON and Base64-encodes.
 */
package com.norladex.three_d_secure.sdk_information

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.utils.Base64Encoder

class SdkInformationProvider(
        private val sdkInformationDTOMapper: SdkInformationDtoMapper,
        private val sdkInformationToStringMapper: SdkInformationToStringMapper,
        private val sdkInformationData: SdkInformationData
) {
    companion object SdkInformationProviderFactory {
        /**
         * The three version strings go to SdkInformationData by position, so their order must
         * match its constructor parameters.
         */
        fun create(gson: Gson) =
                SdkInformationProvider(
                        SdkInformationDtoMapper.create(),
                        SdkInformationToStringMapper.create(gson, Base64Encoder()),
                        SdkInformationData("3.2.3", "2.2.13", "2.2.7-5")
                )
    }

    /**
     * The mapping runs again on every call; no result is cached.
     */
    fun getEncodedSdkInformation() = sdkInformationToStringMapper.toBase64Json(sdkInformationDTOMapper.map(sdkInformationData))
}
