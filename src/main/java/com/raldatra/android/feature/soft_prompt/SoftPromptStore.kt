/*
 * Minimal key-value contract for the prompt schedule: long values are staged with putLong,
 * persisted with apply, read back with getLong and checked with contains.
 */
package com.raldatra.android.feature.soft_prompt

interface SoftPromptStore {

    /**
     *
     * @see [SharedPreferences.Editor.putLong]
     *
     */
    fun putLong(key: String, value: Long)

    /**
     *
     * @see [SharedPreferences.Editor.apply]
     *
     */
    fun apply()

    /**
     *
     * @see [SharedPreferences.getLong]
     *
     */
    fun getLong(key: String, defaultValue: Long): Long

    /**
     *
     * @see [SharedPreferences.contains]
     *
     */
    fun contains(key: String): Boolean

}
