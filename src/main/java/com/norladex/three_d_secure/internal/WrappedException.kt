/*
 * Carries an internal failure to AuthenticationFlow's onError; the client rewraps it as
 * ThreeDSecureException.
 */
package com.norladex.three_d_secure.internal

class WrappedException(cause: Throwable) : RuntimeException(cause)
