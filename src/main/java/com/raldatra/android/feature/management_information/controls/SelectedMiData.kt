/*
 * Holds a string key with an optional string value, compared by value.
 */
package com.raldatra.android.feature.management_information.controls

public data class SelectedMiData(public val key: String, public val value: String?)
