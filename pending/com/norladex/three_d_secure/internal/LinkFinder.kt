package com.norladex.three_d_secure.internal

import com.norladex.three_d_secure.internal.session.SessionLink

internal class LinkFinder {
    /**
     * Returns the first link whose rel matches, so later duplicates are ignored; an empty list or
     * no match throws MissingLinkException.
     */
    fun findLink(dto: List<SessionLink>, key: String): RequestDomain {
        return dto.firstOrNull { it.rel() == key }?.let {
            RequestDomain(it.href())
        } ?: throw MissingLinkException("Missing $key link on DTO")
    }
}
