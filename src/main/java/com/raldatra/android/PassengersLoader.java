/*
 * Loads a user's passengers from the content provider in a fixed display order, optionally limited
 * to a list of passenger ids, and maps each row to a Passenger.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.StringListUtils;

/**
 * A loader that will query the passengers of a user.
 */
public class PassengersLoader extends ContentObserverLoader<List<Passenger>> {

    /**
     * Columns returned for each row; the sort expression also uses user and display-name columns
     * that are not in this list.
     */
    private static final String[] PASSENGER_COLUMNS = {
        "passenger_id",
        "passenger_first_name",
        "passenger_last_name",
        "passenger_birth_date",
        "passenger_phone",
        "passenger_user_id",
        "passenger_is_ego",
        "passenger_is_peer",
        "passenger_is_read_only",
        "passenger_is_selected",
        "passenger_email",
        "passenger_gender",
    };

    private static final CursorMapper<Passenger> passengerCursorMapper = new CursorMapper<Passenger>() {
        @Override
        public Passenger map(Cursor cursor) {
            return Passenger.fromCursor(cursor);
        }
    };

    // INSTANCE

    private final Uri uri;

    private final List<String> passengerIds;

    public PassengersLoader(Context context, String userId, List<String> passengerIds) {
        super(context);
        this.uri = ProviderContract.Users.passengersUriFiltered(userId, false);
        this.passengerIds = passengerIds;
    }

    @Override
    public List<Passenger> loadInBackground() {
    	// When StringListUtils.isEmpty reports the id list empty, no selection is used, so every
    	// passenger of the user is returned rather than none.
    	final String selection;
        if (StringListUtils.isEmpty(passengerIds)) {
        	selection = null;
        } else {
        	selection = SqlHelper.inClause("passenger_id", passengerIds);
        }
        // Ranks rows in three tiers: 2 for the user's own passenger (ego and not a peer within an
        // organization, or first plus last or last plus first name equal to the user's first plus
        // last name), 1 for other non-peers and 0 for the rest. Within a tier, organization users
        // sort by last then first name and others by display name, with passenger_id breaking
        // ties. Example: user first "A", last "B" and passenger first "B", last "A" both give "AB"
        // on the last-then-first test, so the passenger ranks 2.
        Cursor cursor = getContext().getContentResolver().query(uri, PASSENGER_COLUMNS, selection, null,
                "CASE WHEN ("
                        + "user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0"
                        + ") OR ("
                        + "passenger_first_name || passenger_last_name = user_first_name || user_last_name"
                        + ") OR ("
                        + "passenger_last_name || passenger_first_name = user_first_name || user_last_name"
                        + ") THEN 2 "
                        + "WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, "
                        + "CASE WHEN user_organization_id NOT NULL THEN passenger_last_name ELSE passenger_display_name END COLLATE LOCALIZED ASC, " +
                        "CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, " +
                        "passenger_id ASC");

        // A null cursor gives an empty list instead of null.
        if (cursor == null) {
            return Collections.emptyList();
        }

        // The list is built before the cursor is closed, because the mapper reads from the open
        // cursor.
        List<Passenger> result = CursorQuery.from(cursor).mapToList(passengerCursorMapper);
        cursor.close();
        return result;
    }

}
