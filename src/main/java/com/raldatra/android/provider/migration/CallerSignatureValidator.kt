/*
 * Decides whether the process calling into the provider is the expected SGP app, using two checks
 * in order. First, the package name of the calling UID must equal MigrationStore's. Then the
 * SHA-256 of its signing certificate, written as uppercase hex, must equal
 * CertificateFingerprint's hash as a string. The package check comes first, so no certificate is
 * read for a foreign caller.
 */
package com.raldatra.android.provider.migration

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Binder
import android.os.Build
import java.security.MessageDigest

class CallerSignatureValidator(
    private val sgpPackageNameProvider: MigrationStore,
    private val callerCertificateProvider: CertificateFingerprint
) : SgpAppValidator {

    /**
     * From API 28 the first entry of the signing certificate history is used. A missing history
     * gives null, which never equals the expected hash.
     */
    private fun getCallerSignatureHash(packageManager: PackageManager, callerPackage: String): String? {
        val cert: Signature
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val pkgInfo = packageManager.getPackageInfo(callerPackage, PackageManager.GET_SIGNING_CERTIFICATES)
            cert = pkgInfo.signingInfo?.signingCertificateHistory?.get(0) ?: return null
        } else {
            val pkgInfo = packageManager.getPackageInfo(callerPackage, PackageManager.GET_SIGNATURES)
            cert = pkgInfo.signatures!![0]
        }
        val messageDigest = MessageDigest.getInstance("SHA-256")
        val digest = messageDigest.digest(cert.toByteArray())
        return digest.toHex()
    }

    private fun ByteArray.toHex(): String {
        val result = StringBuilder()
        for (b in this) {
            // Each byte is formatted unsigned as two digits, so -1 becomes "FF" and a 32-byte
            // digest gives 64 characters.
            result.append(String.format("%02X", b))
        }
        return result.toString()
    }

    override fun isCallerAllowed(context: Context): Boolean {
        // Gives the caller's UID only while handling a binder call, such as a provider query from
        // another app.
        val uid = Binder.getCallingUid()
        val packageManager = context.packageManager

        val callerPackage = packageManager.getNameForUid(uid) ?: return false

        if (callerPackage != sgpPackageNameProvider.packageName) {
            return false
        }
        val callerSignature = getCallerSignatureHash(packageManager, callerPackage)
        if (callerSignature != callerCertificateProvider.hash) {
            return false
        }

        return true
    }
}
