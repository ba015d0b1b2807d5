/*
 * Failure type for errors from Cardinal SDK initialisation or challenges.
 */
package com.norladex.three_d_secure.internal.cardinal

internal class CardinalException(message: String) : RuntimeException(message)
