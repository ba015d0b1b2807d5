/*
 * Encrypts a string with an RSA public key given as Base64 of X.509-encoded key bytes. It uses
 * PKCS#1 v1.5 padding and returns the ciphertext as Base64.
 */
package com.raldatra.android.provider.migration

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class RsaEncryptionHelper : EncryptionHelper {

    override fun encryptWithPublicKey(
        message: String,
        base64PublicKey: String
    ): String? {
        val publicKeyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(publicKeyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")

        val key: PublicKey
        try {
            key = keyFactory.generatePublic(x509KeySpec)
        } catch (e: InvalidKeySpecException) {
            // Only an invalid key spec gives null. A malformed Base64 string or a message too long
            // for the key throws instead.
            return null
        }

        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val output = cipher.doFinal(message.toByteArray())
        return Base64.encodeToString(output, Base64.DEFAULT)
    }
}
