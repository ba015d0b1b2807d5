/*
 * Copies the four fingerprint fields into AdyenAuthWithoutFingerprintDomain, along with the href
 * of the link whose rel is frictionlessauthenticatewithfingerprint.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.norladex.three_d_secure.internal.adyen.AdyenAuthWithoutFingerprintDTO

internal class FingerprintResponseMapper {
    fun map(response: AdyenAuthWithoutFingerprintDTO): AdyenAuthWithoutFingerprintDomain {
        // first throws NoSuchElementException when no link has this rel, so a response without it
        // fails the conversion.
        val link = response.links.first { it.rel == "frictionlessauthenticatewithfingerprint" }
        return AdyenAuthWithoutFingerprintDomain(
            directoryServerId = response.fingerprint.directoryServerId,
            publicKey = response.fingerprint.publicKey,
            directoryServerRootCertificates = response.fingerprint.directoryServerRootCertificates,
            specificationVersion = response.fingerprint.specificationVersion,
            authenticationURL = link.href,
        )
    }

    companion object
}
