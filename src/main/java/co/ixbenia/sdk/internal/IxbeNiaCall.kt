/*
 * Pairs an OkHttp call with a header map and a data string.
 */
package co.ixbenia.sdk.internal

import okhttp3.Call

internal data class IxbeNiaCall(
    val call: Call,
    val headers: Map<String, String>,
    val data: String
)
