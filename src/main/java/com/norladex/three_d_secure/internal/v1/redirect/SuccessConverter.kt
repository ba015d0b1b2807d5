/*
 * Converter chosen for status 200. It never reads the body, even a null one, and returns the
 * Success object.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter
import com.norladex.three_d_secure.internal.v1.redirect.RedirectResponse.Success
import okhttp3.ResponseBody

internal class SuccessConverter : ResponseConverter<RedirectResponse> {

    override fun convert(responseBody: ResponseBody?): RedirectResponse =
        Success
}
