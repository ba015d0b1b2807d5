/*
 * Gives MigrationProvider the user's email, eligibility and a migration token; null means
 * unavailable.
 */
package com.raldatra.android.provider.migration

import android.content.Context

interface MigrationInteractor {

    fun getUserEmail(context: Context): String?

    fun canMigrate(context: Context): Boolean

    fun fetchMigrationToken(context: Context): String?
}
