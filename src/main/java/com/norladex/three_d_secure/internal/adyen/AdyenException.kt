/*
 * Unchecked exception with only a message, passed to AdyenFlowHandler error callbacks.
 */
package com.norladex.three_d_secure.internal.adyen

internal class AdyenException(message: String) : RuntimeException(message)
