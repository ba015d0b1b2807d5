/*
 * Maps a V1 challenge response DTO into a ChallengeResponse. It copies the ACS URL, paReq, term
 * URL and md from the challenge block, and resolves the follow-up authentication request from the
 * links by the challengedauthenticate relation.
 */
package com.norladex.three_d_secure.internal.v1

import com.norladex.three_d_secure.internal.LinkFinder

internal class ChallengeRequestMapper(
    private val requestMapper: LinkFinder,
) {

    fun map(dto: V1ChallengeResponseDTO) = ChallengeResponse(
        acsUrl = dto.challenge.acsUrl,
        paReq = dto.challenge.paReq,
        termUrl = dto.challenge.termUrl,
        md = dto.challenge.md,
        authenticationRequest = requestMapper.findLink(
            dto.links,
            "challengedauthenticate",
        ),
    )

    companion object Factory {
        fun create() = ChallengeRequestMapper(
            LinkFinder(),
        )
    }
}
