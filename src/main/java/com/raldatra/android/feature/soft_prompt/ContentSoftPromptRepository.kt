/*
 * Reads the departure date column of every folder row from the app's content provider and returns
 * those values as a list of longs, in cursor order.
 */
package com.raldatra.android.feature.soft_prompt

import android.content.Context
import android.database.Cursor
import com.raldatra.android.database.CursorUtils
import com.raldatra.android.provider.ProviderContract

/**
 *
 * [SoftPromptRepository] based on [android.content.ContentProvider]
 *
 */
internal class ContentSoftPromptRepository(private val context: Context) : SoftPromptRepository {

    private fun queryDepartureDates(): List<Long> {
        var cursor: Cursor? = null
        return try {
            val result = mutableListOf<Long>()
            cursor = context.contentResolver.query(
                ProviderContract.Folders.foldersUri,
                arrayOf("folder_departure_date"),
                null, null, null
            )
            // A null cursor leaves the list empty instead of failing.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getLong(0))
                }
            }
            result
        } finally {
            // Runs whether reading succeeded or threw; cursor is still null here if the query
            // itself threw.
            CursorUtils.close(cursor)
        }
    }

    override fun loadDepartureDates(): List<Long> = queryDepartureDates()

}
