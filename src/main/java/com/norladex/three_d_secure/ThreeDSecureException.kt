/*
 * Public error handed to AuthenticationCallback.onError, always wrapping the underlying internal
 * failure.
 */
package com.norladex.three_d_secure

class ThreeDSecureException internal constructor(cause: Throwable) : RuntimeException(cause)
