/*
 * Serves a read-only content provider that hands the signed-in user's email and a migration token
 * to the SGP app. Both are encrypted with a public key that the caller passes as the first
 * selection argument. Each query checks the caller with SgpAppValidator, then matches the
 * migration path. It then builds either a token cursor or an encrypted error cursor. Insert,
 * update and delete throw, and getType returns null.
 */
package com.raldatra.android.provider.migration

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider

class MigrationProvider(
    private val sgpAppValidator: SgpAppValidator,
    private val encryptionHelper: EncryptionHelper,
    private val migrationInteractor: MigrationInteractor,
    private val uriPermissionGranter: UserUriPermissions
) : ContentProvider() {

    /**
     * The system creates the provider with no arguments: the partner app is checked by package
     * and certificate, tokens come from the SSO server and are sent RSA-encrypted.
     */
    constructor() : this(
        CallerSignatureValidator(MigrationStore(), CertificateFingerprint()),
        RsaEncryptionHelper(),
        SsoMigrationTokenProvider(SsoClientFactoryImpl(), DefaultSchedulerProvider.getInstance()),
        UserUriPermissions(MigrationStore())
    )

    /**
     * Nothing to set up here; all dependencies arrive through the constructor.
     */
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = query(context!!, uri, selectionArgs)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("MigrationProvider is readonly")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("MigrationProvider is readonly")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("MigrationProvider is readonly")

    /**
     * Only authority/migration matches, with code 100, the same code query compares against.
     */
    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH).also { matcher ->
        matcher.addURI(MigrationAuthority.authority, "migration", 100)
    }

    /**
     * Access is granted before the interactor runs and revoked in finally. It is therefore revoked
     * on every exit, including early returns and exceptions.
     */
    private fun buildTokenCursor(context: Context, base64PublicKey: String): Cursor? {
        try {
            uriPermissionGranter.grantAccess(context)

            // No email means no signed-in user. A user who fails canMigrate gets this same error.
            val email = migrationInteractor.getUserEmail(context)
                ?: return buildErrorCursor(MigrationError.USER_NOT_LOGGED_IN, base64PublicKey)

            // Additional check in case this user is not compatible with the migration
            if (!migrationInteractor.canMigrate(context))
                return buildErrorCursor(MigrationError.USER_NOT_LOGGED_IN, base64PublicKey)

            val migrationToken =
                migrationInteractor.fetchMigrationToken(context)
                    ?: return buildErrorCursor(MigrationError.FETCH_TOKEN_FAILED, base64PublicKey)

            // The first row holds only the encrypted email, followed by one row per token chunk,
            // in order. A 300-character token splits into 128, 128 and 44 characters, giving four
            // rows.
            val cursor = MatrixCursor(arrayOf("token", "email")).apply {
                val encryptedToken = migrationToken.chunked(128).mapNotNull {
                    encryptionHelper.encryptWithPublicKey(it, base64PublicKey)
                }
                val encryptedEmail = encryptionHelper.encryptWithPublicKey(email, base64PublicKey)

                // Give up if the token or the email could not be encrypted
                if (encryptedToken.isEmpty() || encryptedEmail == null) {
                    // This return leaves buildTokenCursor itself, not just apply, and gives null
                    // rather than an error cursor.
                    return null
                }

                addRow(arrayOf(null, encryptedEmail))
                encryptedToken.forEach {
                    addRow(arrayOf(it, null))
                }
            }

            return cursor
        } finally {
            uriPermissionGranter.revokeAccess(context)
        }
    }

    /**
     * Builds one row in an "error" column holding the encrypted error code, or returns null when
     * encryption gives null.
     */
    private fun buildErrorCursor(
        errorType: MigrationError,
        base64PublicKey: String
    ): Cursor? {
        val cursor = MatrixCursor(arrayOf("error"))
        val encryptedValue = encryptionHelper.encryptWithPublicKey(errorType.value, base64PublicKey)
            ?: return null

        cursor.addRow(arrayOf(encryptedValue))

        return cursor
    }

    fun query(
        context: Context,
        uri: Uri,
        selectionArgs: Array<String>?
    ): Cursor? {

        // A rejected caller gets null before the URI or arguments are examined.
        if (!sgpAppValidator.isCallerAllowed(context))
            return null

        // A missing or empty selectionArgs array, or any other URI, also gives null.
        return if (selectionArgs?.isNotEmpty() == true && uriMatcher.match(uri) == 100) {
            buildTokenCursor(context, selectionArgs[0])
        } else null
    }

    /**
     * These value strings are what the caller decrypts from the error column.
     */
    enum class MigrationError(val value: String) {
        USER_NOT_LOGGED_IN("user_not_logged_in"),
        FETCH_TOKEN_FAILED("fetch_token_failed")
    }
}
