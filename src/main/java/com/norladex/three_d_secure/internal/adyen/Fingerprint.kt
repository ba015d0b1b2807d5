/*
 * Gson target for a fingerprint payload: a method notification URL, the 3DS server transaction id,
 * an action, and the directory server's public key, root certificates and id, plus the
 * specification version.
 */
package com.norladex.three_d_secure.internal.adyen

import com.google.gson.annotations.SerializedName

internal data class Fingerprint(
        @SerializedName("methodNotificationUrl")
        val methodNotificationUrl: String,
        @SerializedName("threeDSecureServerTransId")
        val threeDSecureServerTransId: String,
        @SerializedName("action")
        val action: Action,
        @SerializedName("publicKey")
        val publicKey: String,
        @SerializedName("directoryServerRootCertificates")
        val directoryServerRootCertificates: String,
        @SerializedName("directoryServerId")
        val directoryServerId: String,
        @SerializedName("specificationVersion")
        val specificationVersion: String
)
