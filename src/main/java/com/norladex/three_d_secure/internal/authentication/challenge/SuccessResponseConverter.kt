/*
 * Ignores the body, including a null body, and always yields SuccessResponse. A 200 status is
 * therefore enough for success.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class SuccessResponseConverter : NetworkClient.ResponseConverter<ChallengeResponse> {
    override fun convert(responseBody: ResponseBody?): ChallengeResponse = ChallengeResponse.SuccessResponse
}
