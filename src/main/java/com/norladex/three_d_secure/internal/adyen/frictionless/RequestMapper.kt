/*
 * Converts an AdyenAuthDomain into the body that ChallengeRequestBuilder serializes.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

internal fun interface RequestMapper {
    fun map(requestDomain: AdyenAuthDomain): FrictionlessRequest
}
