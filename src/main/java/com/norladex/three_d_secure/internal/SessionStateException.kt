/*
 * Internal error for a session found in an unexpected state; message only.
 */
package com.norladex.three_d_secure.internal

internal class SessionStateException(message: String): RuntimeException(message)
