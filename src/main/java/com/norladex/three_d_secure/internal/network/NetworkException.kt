/*
 * Error type ConverterCallback passes to onError, wrapping the underlying failure.
 */
package com.norladex.three_d_secure.internal.network

internal class NetworkException(cause: Throwable) : RuntimeException(cause)
