/*
 * Error SessionClient passes to its caller, wrapping the NetworkException.
 */
package com.norladex.three_d_secure.internal.session

internal class SessionException(cause: Throwable) : RuntimeException(cause)
