/*
 * Sends OkHttp requests asynchronously and hands each response to a converter chosen for that
 * response, with results delivered through callbackExecutor via ConverterCallback.
 */
package com.norladex.three_d_secure.internal.network

import com.norladex.three_d_secure.internal.MainThreadExecutor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.util.concurrent.Executor

internal class NetworkClient(
    private val okHttpClient: OkHttpClient,
    internal val callbackExecutor: Executor
) {

    /**
     * Cancels every queued and running call on the OkHttp dispatcher; cancelled calls end in
     * onFailure and so in onError.
     */
    fun cancelAll() {
        okHttpClient.dispatcher.cancelAll()
    }

    fun <T1 : Any> sendRequest(
        request: Request,
        responseConverterFactory: ResponseConverter.ResponseConverterFactory<T1>,
        onResponse: (T1) -> Unit,
        onError: (NetworkException) -> Unit
    ) {
        okHttpClient.newCall(request).enqueue(
            ConverterCallback(responseConverterFactory, this, onResponse, onError)
        )
    }

    /**
     * Conversion has two steps: the factory sees the headers and status, then the converter reads
     * only the body, which may be null.
     */
    fun interface ResponseConverter<T> {

        fun convert(responseBody: ResponseBody?): T

        fun interface ResponseConverterFactory<T> {

            fun createConverter(response: Response): ResponseConverter<T>
        }
    }

    companion object {

        fun create(okHttpClient: OkHttpClient): NetworkClient {
            return NetworkClient(okHttpClient, MainThreadExecutor())
        }
    }
}
