/*
 * Builds at most one next-trip shortcut for a user from the alarmable folders provider. The query
 * keeps folders whose arrival date is still ahead, sorts them by departure and takes the first
 * row. That row supplies the details intent, from its pnr and folder ids, and the time stored in
 * the shortcut. No matching row gives an empty read-only list.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.raldatra.android.PnrDetailsActivity;
import com.raldatra.android.R;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.provider.ProviderContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NextTripShortcuts implements ShortcutSource {

    @Override
    public List<ShortcutItem> load(Context context, String currentUserId) {
        final List<ShortcutItem> shortcutItems = new ArrayList<>();
        final Cursor cursor;

        cursor = context.getContentResolver().query(
                NextTripQuery.contentUri(currentUserId),
                NextTripQuery.columns,
                "folder_arrival_date > (1000 * strftime('%s', 'now'))",
                null,
                "folder_departure_date ASC"
        );

        // Only the first row is read; count_limit 1 already caps the query at one row.
        if (CursorUtils2.moveToFirst(cursor)) {
            // The time handed to the shortcut is column 2, folder_arrival_date.
            shortcutItems.add(new NextTripShortcut(
                    context.getString(R.string.ui_shortcut_nextTrip_longLabel),
                    context.getString(R.string.ui_shortcut_nextTrip_shortLabel),
                    PnrDetailsActivity.pnrDetailsViewIntent(
                            context,
                            cursor.getString(1),
                            cursor.getString(0)
                    ),
                    R.drawable.ic_shortcut_ticket,
                    cursor.getLong(2)
            ));
        }
        CursorUtils2.closeQuietly(cursor);

        return Collections.unmodifiableList(shortcutItems);
    }

    private static final class NextTripQuery {

        private static Uri contentUri(String currentUserId) {
            return ProviderContract.Users.alarmableFoldersUri(currentUserId).buildUpon().appendQueryParameter("count_limit", Integer.toString(1)).build();
        }

        private static final String columns[];

        static {
            // The column indexes read in load() depend on this order.
            columns = new String[]{
                    "folder_id",
                    "pnr_id",
                    "folder_arrival_date"
            };
        }
    }
}
