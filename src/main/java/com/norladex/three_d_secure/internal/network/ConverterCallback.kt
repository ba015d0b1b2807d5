/*
 * Bridges an OkHttp asynchronous call to two Kotlin callbacks. The response is converted on the
 * thread OkHttp calls back on, and only the delivery of the result or error is handed to the
 * client's callbackExecutor. The factory first picks a converter from the whole response, then
 * that converter reads the body. Any failure, whether from transport or conversion, reaches
 * onError wrapped in NetworkException.
 */
package com.norladex.three_d_secure.internal.network

import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.SessionStateException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class ConverterCallback<T1 : Any>(
    private val responseConverterFactory: NetworkClient.ResponseConverter.ResponseConverterFactory<T1>,
    private val networkClient: NetworkClient,
    private val onResponse: (T1) -> Unit,
    private val onError: (NetworkException) -> Unit
) : Callback {

    /**
     * Wraps the cause before dispatch so callers only ever receive NetworkException.
     */
    private fun notifyError(cause: Throwable) {
        networkClient.callbackExecutor.execute { onError(NetworkException(cause)) }
    }

    /**
     * SessionStateException, MissingLinkException and any other exception from conversion
     * become onError.
     */
    override fun onResponse(call: Call, response: Response) {
        try {
            val session = responseConverterFactory.createConverter(response)
                .convert(response.body)

            networkClient.callbackExecutor.execute { onResponse(session) }
        } catch (exception: SessionStateException) {
            notifyError(exception)
        } catch (exception: MissingLinkException) {
            notifyError(exception)
        } catch (exception: Exception) {
            notifyError(exception)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        notifyError(e)
    }
}
