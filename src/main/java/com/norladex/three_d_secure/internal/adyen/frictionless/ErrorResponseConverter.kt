/*
 * Returns FrictionlessResponse.Failure for any body, null included, without reading it.
 * FrictionlessResponseConverter uses it for statuses other than 200 and 422.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class ErrorResponseConverter : NetworkClient.ResponseConverter<FrictionlessResponse> {

    override fun convert(responseBody: ResponseBody?): FrictionlessResponse = FrictionlessResponse.Failure

}
