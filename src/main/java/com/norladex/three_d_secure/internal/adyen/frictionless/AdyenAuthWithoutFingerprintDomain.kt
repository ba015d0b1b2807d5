/*
 * Holds the fingerprint fields and authentication link that FingerprintResponseMapper extracts
 * from a response body.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

internal data class AdyenAuthWithoutFingerprintDomain(
    val directoryServerId: String,
    val publicKey: String,
    val directoryServerRootCertificates: String,
    val specificationVersion: String,
    val authenticationURL: String,
)
