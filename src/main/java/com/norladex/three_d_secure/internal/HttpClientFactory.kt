/*
 * Builds OkHttp clients with one timeout applied to connect, read and write; createDefault uses
 * 20000 ms, i.e. 20 seconds each.
 */
package com.norladex.three_d_secure.internal

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClientFactory(private val timeoutMillis: Long) {

    /**
     * Each call builds a new client with its own connection pool and dispatcher.
     */
    fun createHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
        .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
        .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
        .build()

    companion object {
        fun createDefault() = HttpClientFactory(timeoutMillis = 20000L)
    }
}
