/*
 * Converter for every status other than 200 and 422. It ignores the body, even a null one, and
 * returns the Failure object.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter
import com.norladex.three_d_secure.internal.v1.redirect.RedirectResponse.Failure
import okhttp3.ResponseBody

internal class FailureConverter : ResponseConverter<RedirectResponse> {

    override fun convert(responseBody: ResponseBody?): RedirectResponse =
        Failure
}
