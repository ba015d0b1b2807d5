/*
 * Queries the current user's passengers and their cards, optionally leaving out one passenger and
 * keeping only names that match a search prefix. The constructor builds the selection, its
 * arguments and a fixed sort order up front, so every load runs the same query. loadInBackground
 * then wraps the result in a SectionCursor and attaches the original query as an extra.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.loader.content.CursorLoader;

import com.raldatra.android.database.ExtrasCursor;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link CursorLoader} querying all usable passengers, optionally excluding one passenger and
 * filtering on a search query. The result is always sorted depending on the name of the user.
 */
public class PassengerSearchLoader extends CursorLoader {

    /**
     * The column order matters: the SectionCursor in loadInBackground is built with column index
     * 0, passenger_id.
     */
    private static final String[] PROJECTION =
            {
                    "passenger_id", // 0
                    "passenger_display_name", // 1
                    "passenger_is_peer", // 2
                    "passenger_is_selected", // 3
                    "card_id", // 4
                    "card_effective_date", // 5
                    "card_expiration_date", // 6
                    "card_is_selected", // 7
                    "card_reference", // 8
                    "card_number", // 9
                    "card_passenger_id", // 10
            };

    private final String excludedPassengerId;
    private final String searchQuery;
    private final String normalizedQuery;

    public PassengerSearchLoader(Context context, String accountId, String excludedPassengerId, String searchQuery) {
        super(context);

        this.excludedPassengerId = excludedPassengerId;
        this.searchQuery = searchQuery;
        // The LIKE clauses use the name as normalized by ProviderContract.Passengers.formatName,
        // while the extra returned with the cursor keeps the raw query.
        this.normalizedQuery = ProviderContract.Passengers.formatName(searchQuery);

        setUri(ProviderContract.Users.passengersUriFiltered(accountId, true));
        setProjection(PROJECTION);

        final Pair<String, String[]> args = buildSelection();
        setSelection(args.first);
        setSelectionArgs(args.second);

        // Same ordering as the birth-date loader: the user's own passenger first, then non-peers,
        // then peers. Within each group, rows sort by name and then by id.
        setSortOrder("CASE WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) THEN 2 WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, CASE WHEN user_organization_id NOT NULL THEN passenger_last_name ELSE passenger_display_name END COLLATE LOCALIZED ASC, CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, passenger_id ASC");
    }

    /**
     * Arguments are added in the same order as their placeholders: the excluded id first, then the
     * two name patterns. When neither filter applies, the selection arguments are null.
     */
    private Pair<String, String[]> buildSelection() {
        List<String> whereClauses = new ArrayList<>();
        List<Object> args = null;

        if (!TextUtils.isEmpty(excludedPassengerId)) {
            whereClauses.add("passenger_id != ?");
            args = new ArrayList<>();
            args.add(excludedPassengerId);
        }

        if (!TextUtils.isEmpty(normalizedQuery)) {
            whereClauses.add(SqlHelper.or(
                    "passenger_normalized_display_name LIKE ?",
                    "passenger_normalized_display_name LIKE ?"
            ));

            if (args == null) {
                args = new ArrayList<>();
            }

            // The first pattern matches normalized names that start with the query. The second
            // matches a word after a space that starts with it. For example, the query "an" gives
            // "an%" and "% an%".
            args.add(normalizedQuery + "%");
            args.add("% " + normalizedQuery + "%");
        }

        // The clauses are joined with SqlHelper.AND_REDUCER, starting from null.
        final String selection = Stream.of(whereClauses).reduce(null, SqlHelper.AND_REDUCER);
        final String[] selectionArgs = args != null ? args.toArray(new String[args.size()]) : null;

        return Pair.create(selection, selectionArgs);
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor c = super.loadInBackground();
        // A null result from the base loader is passed through unwrapped.
        if (c == null) {
            return null;
        }
        final ExtrasCursor ec = new SectionCursor(c, 0);

        final Bundle extras = new Bundle();
        // The raw search query goes under "extra:query", so whoever receives the cursor can read
        // which search it answers.
        extras.putString("extra:query", searchQuery);

        ec.setExtras(extras);
        return ec;
    }
}
