/*
 * Serialises an SDKInformationDTO to JSON with the injected Gson and returns what
 * Base64Encoder.encodeBase64 gives for that JSON text.
 */
package com.norladex.three_d_secure.sdk_information

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.utils.Base64Encoder

class SdkInformationToStringMapper internal constructor(
        private val gson: Gson,
        private val base64Wrapper: Base64Encoder
) {
    /**
     * The factory and the constructor are internal, so only code in this module can build one.
     */
    companion object SdkInformationToStringMapperFactory {
        internal fun create(gson: Gson, base64Wrapper: Base64Encoder) = SdkInformationToStringMapper(gson, base64Wrapper)
    }

    fun toBase64Json(sdkInformationDTO: SDKInformationDTO) = base64Wrapper.encodeBase64(gson.toJson(sdkInformationDTO))
}
