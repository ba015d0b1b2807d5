/*
 * Encrypts text for a Base64 public key; MigrationProvider treats a null result as failure.
 */
package com.raldatra.android.provider.migration

interface EncryptionHelper {
    fun encryptWithPublicKey(message: String, base64PublicKey: String): String?
}
