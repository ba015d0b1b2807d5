/*
 * Contract for building an OkHttp request from a RequestDomain plus extra data whose type is
 * bounded by RequestData.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.norladex.three_d_secure.internal.RequestDomain
import okhttp3.Request

internal interface RequestBuilder<T : RequestData> {
    fun buildRequest(request: RequestDomain, requestData: T): Request
}
