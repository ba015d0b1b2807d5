/*
 * Returns a new random UUID in its standard string form.
 */
package com.norladex.three_d_secure.internal.utils

import java.util.UUID

internal class UuidGenerator {
    fun randomUuid(): String = UUID.randomUUID().toString()
}
