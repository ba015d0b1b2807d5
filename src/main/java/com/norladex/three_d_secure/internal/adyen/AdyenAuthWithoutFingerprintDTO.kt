/*
 * Gson-mapped response holding one fingerprint object and a list of session links, each read by
 * its SerializedName key.
 */
package com.norladex.three_d_secure.internal.adyen

import com.google.gson.annotations.SerializedName
import com.norladex.three_d_secure.internal.session.SessionLink

internal data class AdyenAuthWithoutFingerprintDTO(
    @SerializedName(value = "fingerprint") val fingerprint: Fingerprint,
    @SerializedName(value = "links") val links: List<SessionLink>,
)
