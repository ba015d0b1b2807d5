/*
 * Internal unchecked error for SDK failures, built from a message or cause.
 */
package com.norladex.three_d_secure.internal

internal class SdkException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
