/*
 * Ignores the response body, even a null one, and always yields the success outcome for
 * frictionless authentication.
 */
package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter
import okhttp3.ResponseBody

internal class SuccessConverter : ResponseConverter<FrictionlessResponse> {
    override fun convert(responseBody: ResponseBody?) = FrictionlessResponse.SuccessResponse
}
