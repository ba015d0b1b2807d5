/*
 * Encodes a string's UTF-8 bytes as Base64 on one line, with no wrapping.
 */
package com.norladex.three_d_secure.internal.utils

import android.util.Base64

internal class Base64Encoder {
    fun encodeBase64(input: String): String = Base64.encodeToString(input.toByteArray(), Base64.NO_WRAP)
}
