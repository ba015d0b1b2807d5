/*
 * Queries booking folder rows from the content provider as either upcoming or past trips, then
 * groups the result. The constructor chooses the URI from the account arguments, and the selection
 * and sort direction from the kind; it is reached only through the three factories.
 * loadInBackground wraps the result in a SectionCursor on folder_id, whose sections are themselves
 * sectioned on trip_id.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.provider.ProviderContract;

import java.util.Locale;

public class FoldersCursorLoader extends CursorLoader {

    /**
     * Order matters here: loadInBackground addresses folder_id and trip_id by position, so
     * inserting or moving a column ahead of trip_id breaks the grouping.
     */
    private static final String[] columns = {
        "folder_id",
        "folder_departure_date",
        "folder_departure_timezone",
        "folder_departure_station_name",
        "folder_departure_station_parent_name",
        "folder_arrival_date",
        "folder_arrival_timezone",
        "folder_arrival_station_name",
        "folder_arrival_station_parent_name",
        "pnr_id",
        "pnr_is_classic",
        "pnr_is_emitted",
        "pnr_is_paid",
        "pnr_is_quarantined",
        "segment_departure_date",
        "segment_departure_timezone",
        "segment_arrival_date",
        "segment_arrival_timezone",
        "trip_id",
        "traveller_display_name",
        "inquiry_status",
        "segment_real_time_arrival_delay",
        "segment_real_time_departure_delay",
        "segment_real_time_disruption_type",
        "pnr_formatted_instructions",
    };

    /**
     * A row counts as upcoming when its estimated arrival, in epoch milliseconds, is not before
     * now; strftime('%s','now') yields seconds, hence the factor of 1000. A row also counts as
     * upcoming when its departure equals its arrival and its arrival date, shifted by its timezone
     * column, equals today's date shifted by the same offset. Such zero-length folders therefore
     * stay upcoming for their whole local day.
     */
    private static final String normalizedFuture =
            SqlHelper.or("folder_estimated_arrival_date >= (1000 * strftime('%s', 'now'))", SqlHelper.and(
                    "folder_departure_date = folder_arrival_date",
                    SqlHelper.toDate("folder_arrival_date + folder_arrival_timezone") + " = "
                            + SqlHelper.toDate("(1000 * strftime('%s', 'now')) + folder_arrival_timezone")));

    private FoldersCursorLoader(Context context, String accountName, int foldersToReturn, boolean allAccounts) {
        super(context);

        // With no account, the orders tickets URI is used and allAccounts is ignored. With an
        // account, the flag chooses between all segment tickets and only those the user owns.
        if (accountName == null) {
            setUri(ProviderContract.Orders.ticketsUri());
        } else if (allAccounts) {
            setUri(ProviderContract.Users.segmentTicketsUri(accountName));
        } else {
            setUri(ProviderContract.Users.userOwnedSegmentTicketsUri(accountName));
        }

        setProjection(columns);

        final String selection;
        final String stringDirection;
        // Kind 0 lists upcoming folders earliest first. Kind 1 lists rows matching the negation of
        // the same predicate, latest first. Any other kind throws.
        switch (foldersToReturn) {
        case 0:
            selection = normalizedFuture;
            stringDirection = "ASC";
            break;
        case 1:
            selection = SqlHelper.not(normalizedFuture);
            stringDirection = "DESC";
            break;
        default:
            throw new IllegalArgumentException("Unknown foldersToReturn");
        }

        setSelection(selection);
        // Rows are ordered by timezone-adjusted departure. folder_id then stops folders with equal
        // departures from interleaving, and travellers follow by localized first name with
        // traveller_id as the final tie-break.
        setSortOrder(String.format(Locale.US,
                        "(folder_departure_date + folder_departure_timezone) %s, folder_id ASC, traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC",
                        stringDirection)
        );
    }

    public static FoldersCursorLoader createForAccount(Context context, String accountName, int kind) {
        return new FoldersCursorLoader(context, accountName, kind, false);
    }

    public static FoldersCursorLoader createForAccountGuest(Context context, String accountName, int kind) {
        return new FoldersCursorLoader(context, accountName, kind, true);
    }

    public static FoldersCursorLoader createForAllAccounts(Context context, int kind) {
        return new FoldersCursorLoader(context, null, kind, true);
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor cursor = super.loadInBackground();
        // A null query result is passed on as is, without wrapping.
        if (cursor == null) {
            return null;
        }

        // sections by folder_id (column 0), then by trip_id (column 18)
        return new SectionCursor(cursor, 0) {
            @Override
            public Cursor getSectionCursor() {
                return new SectionCursor(super.getSectionCursor(), 18);
            }
        };
    }
}
