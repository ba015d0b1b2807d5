/*
 * Resolves a named link from a session's links into a RequestDomain; the first match wins, and no
 * match throws MissingLinkException.
 */
package com.norladex.three_d_secure.internal

import com.norladex.three_d_secure.internal.session.SessionLink

internal class LinkFinder {
    fun findLink(links: List<SessionLink>, rel: String): RequestDomain {
        return links.firstOrNull { it.rel == rel }?.let {
            RequestDomain(it.href)
        } ?: throw MissingLinkException("Missing $rel link on DTO")
    }
}
