/*
 * Builds Adyen 3DS2 configuration parameters from directory server values; the companion create()
 * returns a new factory each time.
 */
package com.norladex.three_d_secure.internal.adyen

import com.adyen.threeds2.parameters.ConfigParameters
import com.adyen.threeds2.util.AdyenConfigParameters

internal class AdyenConfigFactory {
    fun createConfigParameters(
        directoryServerId: String, directoryServerPublicKey: String, directoryServerRootCertificates: String?,
    ): ConfigParameters {
        // The directory server id, public key and root certificates go to the builder unchanged;
        // the certificates may be null.
        return AdyenConfigParameters.Builder(
            directoryServerId,
            directoryServerPublicKey,
            directoryServerRootCertificates,
        ).build()
    }

    companion object {
        fun create() = AdyenConfigFactory()
    }
}
