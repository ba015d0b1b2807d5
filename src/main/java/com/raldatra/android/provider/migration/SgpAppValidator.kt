package com.raldatra.android.provider.migration

import android.content.Context

/**
 * Checked before any migration data is built for the querying app.
 */
interface SgpAppValidator {
    /**
     * This method checks whether the caller may ask for migration data.
     * It returns true only if the caller's package name and signing certificate
     * fingerprint match the expected ones, false otherwise.
     */
    fun isCallerAllowed(context: Context): Boolean
}
