/*
 * Grants or revokes read access to one content URI per user id stored in AppPreferences under
 * "prefs:userIds". Both public actions loop through forEachUser, so an empty id set changes
 * nothing.
 */
package com.raldatra.android.provider.migration

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.raldatra.android.content.AppPreferences

class UserUriPermissions(private val sgpPackageNameProvider: MigrationStore) {

    private fun createUserUri(context: Context, userId: String): Uri =
            Uri.parse("content://${context.packageName}.provider.base/users/$userId")

    private fun forEachUser(context: Context, func: (String) -> Unit) {
        getUserIds(context).forEach(func)
    }

    fun getUserIds(context: Context): Set<String> {
        return AppPreferences.getInstance(context).getStringSet("prefs:userIds", setOf())
    }

    fun grantAccess(context: Context) {
        forEachUser(context) { userId ->
            context.grantUriPermission(
                    sgpPackageNameProvider.packageName,
                    createUserUri(context, userId),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Without a target package, revokeUriPermission removes the read grant from every package, not
     * only from sgpPackageNameProvider's.
     */
    fun revokeAccess(context: Context) {
        forEachUser(context) { userId ->
            context.revokeUriPermission(
                    createUserUri(context, userId),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
