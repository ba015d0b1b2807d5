/*
 * Always yields FrictionlessResult.Failed without reading the body.
 * FrictionlessChallengeResponseConverter uses it for statuses other than 200 and 422.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class FailureResponseConverter: NetworkClient.ResponseConverter<FrictionlessResult> {

    override fun convert(responseBody: ResponseBody?): FrictionlessResult = FrictionlessResult.Failed

}
