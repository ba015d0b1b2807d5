package com.norladex.three_d_secure.internal.utils

/**
 * Turns a when statement into an expression, so the compiler checks that it covers every case of a sealed class
 */
internal val <T> T.exhaustive: T
    get() = this
