/*
 * Joins the known payment flow content types with commas for the Accept header, so ["a", "b"]
 * becomes "a,b".
 */
package com.norladex.three_d_secure.internal.session

import com.norladex.three_d_secure.internal.ContentType

internal class SessionAcceptHeaderProvider(
    private val paymentFlows: List<String>) {

    fun toHeaderValue() = paymentFlows.joinToString( separator = "," )

    companion object {
        fun create() = SessionAcceptHeaderProvider(ContentType.contentTypes)
    }
}
