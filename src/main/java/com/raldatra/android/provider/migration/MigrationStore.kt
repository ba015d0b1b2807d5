/*
 * Holds the package name that the launch and caller checks expect for the SGP app.
 */
package com.raldatra.android.provider.migration

class MigrationStore {
    val packageName: String = "com.norladex"
}
