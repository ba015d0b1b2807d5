/*
 * Thrown by LinkFinder when no link has the requested rel.
 */
package com.norladex.three_d_secure.internal

internal class MissingLinkException(message: String) : RuntimeException(message)
