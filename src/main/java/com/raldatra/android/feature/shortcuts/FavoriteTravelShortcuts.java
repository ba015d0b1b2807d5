/*
 * Loads up to three favorite-travel shortcuts for a user from the suggested travels content
 * provider. Rows come back in ascending suggested_travel_order. Each row yields a
 * FavoriteTravelShortcut whose id is built from the two station slugs and whose labels are filled
 * from string resources with the station names. Its intent opens HomeActivity on a search from the
 * departure station to the arrival station. The cursor is closed after reading, and the list is
 * returned read-only.
 */
package com.raldatra.android.feature.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.http.model.Station;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.util.uri.SearchUriBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteTravelShortcuts implements ShortcutSource {

    /**
     * The Station objects carry only a slug, which is all the search URI gets from them here.
     */
    private Intent buildShortcutIntent(Context context, String departureSlug, String arrivalSlug) {
        final Station from = new Station();
        from.slug = departureSlug;

        final Station to = new Station();
        to.slug = arrivalSlug;

        return new Intent(context, HomeActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(new SearchUriBuilder(context).setDestination(to).setOrigin(from).build());
    }

    @Override
    public List<ShortcutItem> load(Context context, String currentUserId) {
        final List<ShortcutItem> shortcutItems = new ArrayList<>();
        final Cursor cursor;

        cursor = context.getContentResolver().query(
                FavoriteTravelQuery.contentUri(currentUserId),
                FavoriteTravelQuery.columns,
                null,
                null,
                "suggested_travel_order ASC"
        );

        // A null cursor leaves the list empty instead of failing.
        while (cursor != null && cursor.moveToNext()) {
            // Indexes follow the order of FavoriteTravelQuery.columns: arrival name 0, arrival
            // slug 1, departure name 2, departure slug 3.
            final String departureStationName = cursor.getString(2);
            final String departureStationSlug = cursor.getString(3);
            final String arrivalStationName = cursor.getString(0);
            final String arrivalStationSlug = cursor.getString(1);
            final StringBuilder id = new StringBuilder("shortcut::favoriteTravel:");
            final CharSequence longLabel = PlaceholderText.fromResource(context, R.string.ui_shortcut_favoriteTravel_longLabel)
                    .put("departureStation", departureStationName)
                    .put("arrivalStation", arrivalStationName)
                    .build();
            final CharSequence shortLabel = PlaceholderText.fromResource(context, R.string.ui_shortcut_favoriteTravel_shortLabel)
                    .put("departureStation", departureStationName)
                    .put("arrivalStation", arrivalStationName)
                    .build();

            // Example: departure slug x and arrival slug y give the id
            // shortcut::favoriteTravel:x-y, so two rows with the same slugs produce the same id.
            id.append(departureStationSlug).append("-").append(arrivalStationSlug);
            shortcutItems.add(new FavoriteTravelShortcut(id.toString(), longLabel, shortLabel, buildShortcutIntent(context, departureStationSlug, arrivalStationSlug), R.drawable.ic_shortcut_search));
        }
        CursorUtils2.closeQuietly(cursor);

        return Collections.unmodifiableList(shortcutItems);
    }

    private static final class FavoriteTravelQuery {

        private static Uri contentUri(String currentUserId) {
            // count_limit caps the query at three rows, so at most three shortcuts are built.
            return ProviderContract.Users.suggestedTravelsUri(currentUserId).buildUpon().appendQueryParameter("count_limit", Integer.toString(3)).build();
        }

        /**
         * Reordering these names shifts the column indexes read in load().
         */
        private static final String columns[] = new String[]{
                "suggested_travel_arrival_station_name",
                "suggested_travel_arrival_station_slug",
                "suggested_travel_departure_station_name",
                "suggested_travel_departure_station_slug",
        };
    }
}
