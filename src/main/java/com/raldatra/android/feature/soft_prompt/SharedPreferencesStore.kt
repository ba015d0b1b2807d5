/*
 * Adapts SharedPreferences to SoftPromptStore. Reads go straight to the preferences, while writes
 * are staged on one shared editor and persisted only when apply is called.
 */
package com.raldatra.android.feature.soft_prompt

import android.content.SharedPreferences

class SharedPreferencesStore(private val preferences: SharedPreferences) : SoftPromptStore {

    private val editor = preferences.edit()

    override fun putLong(key: String, value: Long) {
        editor.putLong(key, value)
    }

    override fun apply() {
        editor.apply()
    }

    override fun getLong(key: String, defaultValue: Long): Long =
        preferences.getLong(key, defaultValue)

    override fun contains(key: String): Boolean = preferences.contains(key)

}
