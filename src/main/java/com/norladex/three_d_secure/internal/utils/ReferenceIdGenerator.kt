/*
 * Produces reference ids by putting a fixed Android prefix in front of a random UUID string. The
 * UUID comes from an injected UuidGenerator.
 */
package com.norladex.three_d_secure.internal.utils

internal class ReferenceIdGenerator(
    private val uuidWrapper: UuidGenerator,
) {
    fun createReferenceId(): String =
        "${ReferenceIdGenerator.AndroidPrefix}${uuidWrapper.randomUuid()}"

    companion object Factory {
        fun create(): ReferenceIdGenerator = ReferenceIdGenerator(
            uuidWrapper = UuidGenerator(),
        )

        private const val AndroidPrefix = "android-3DS-"
    }
}
