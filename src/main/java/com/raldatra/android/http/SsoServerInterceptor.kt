/*
 * Rewrites every outgoing request's host and port to the SSO server settings, keeping its scheme,
 * path and query.
 */
package com.raldatra.android.http

import android.content.Context
import com.raldatra.android.config.EnvironmentProvider
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Points the URL of each request at the SSO server host.
 */
internal class SsoServerInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read per request, so environment changes made after the client was built still take
        // effect.
        val environment = EnvironmentProvider.getSsoServerParams(context)
        val request = chain.request()
        val url = request.url.newBuilder()
            .host(environment.host)
            .port(environment.port ?: HttpUrl.defaultPort(environment.scheme))
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
