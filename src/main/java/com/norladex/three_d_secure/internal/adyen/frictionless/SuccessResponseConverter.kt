/*
 * Returns FrictionlessResult.Completed for any body, null included, without reading it.
 * FrictionlessChallengeResponseConverter uses it for status 200.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class SuccessResponseConverter : NetworkClient.ResponseConverter<FrictionlessResult> {

    override fun convert(responseBody: ResponseBody?): FrictionlessResult = FrictionlessResult.Completed

}
