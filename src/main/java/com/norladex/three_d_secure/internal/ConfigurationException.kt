/*
 * Unchecked error for SDK configuration problems, built from a message or cause.
 */
package com.norladex.three_d_secure.internal

class ConfigurationException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
