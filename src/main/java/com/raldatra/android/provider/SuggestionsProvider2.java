/*
 * Serves a writable Stations table under a second authority, with one URI for all stations and one
 * for a single station, addressed by a term that Stations.getSearchTerm reads from the URI. Reads
 * go through StationsView with a strict SQLiteQueryBuilder. Delete and update build their
 * conditions on the Stations table with a SelectionBuilder, and insert writes to Stations
 * directly. Each entry point first rejects any query parameter other than count_limit. Every
 * insert, and every delete or update that changes a row, queues a change notification on the
 * contract's root URI, which is also the URI each returned cursor watches.
 */
package com.raldatra.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.content.ContentProviderBase;
import com.raldatra.android.content.ImmutableStringMap;
import com.raldatra.android.content.UriParameters;
import com.raldatra.android.database.SelectionBuilder;
import com.raldatra.android.provider.Suggestions2Contract.Stations;
import com.raldatra.android.util.LazyValue;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.SetUtils;

import java.util.Arrays;
import java.util.Set;

public final class SuggestionsProvider2 extends ContentProviderBase {

    private static final String TAG = Logger.truncateTag("SuggestionsProvider2");
    private static final LazyValue<UriMatcher> uriMatcher = new LazyValue<UriMatcher>() {
        @Override
        protected UriMatcher compute() {
            UriMatcher matcher = new UriMatcher(-1);

            String authority = Suggestions2Contract.suggestions2Authority;

            matcher.addURI(authority, "stations", 100);
            matcher.addURI(authority, "stations/*", 101);

            return matcher;
        }
    };

    private static final Set<String> allowedParameters = SetUtils.newHashSet(new String[]{"count_limit"});
    private static final ImmutableStringMap stationsProjection = null;
    private static final ImmutableStringMap projectionMap = null;

    /**
     * Gives the table and, for a single-station URI, a station_id = ? condition bound to the URI's
     * search term, so the term is never spliced into the SQL; delete and update then add the
     * caller's selection with another where call.
     */
    private SelectionBuilder buildQuery(final Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.get().match(uri)) {
            case 100:
                return builder.setTable("Stations");
            case 101:
                return builder.setTable("Stations").where("station_id = ?", Stations.getSearchTerm(uri));
            default:
                throw new UnknownUriException(uri);
        }
    }

    private int deleteRows(final Uri uri, final SQLiteDatabase db, final String selection, final String[] selectionArgs) {
        try {
            // Any failure, including the UnknownUriException from buildQuery, is rethrown with the
            // URI, selection and arguments in the message, and the original stays as the cause.
            return buildQuery(uri).where(selection, selectionArgs).delete(db);
        } catch (Exception e) {
            throw new RuntimeException("uri= " + uri + ", selection= " + selection + ", selectionArgs= " + Arrays.toString(selectionArgs), e);
        }
    }

    private long insertRow(final Uri uri, final SQLiteDatabase db, final ContentValues values, final String table) {
        try {
            // insertOrThrow throws on a failed insert instead of returning -1, so a refused row
            // surfaces as a RuntimeException naming its values and table.
            return db.insertOrThrow(table, null, values);
        } catch (Exception e) {
            throw new RuntimeException("uri= " + uri + ", values= " + values + ", table= " + table, e);
        }
    }

    private void notifyChange() {
        // Every change is reported on the root URI, whatever row or path it touched.
        queueNotification(Suggestions2Contract.suggestions2Uri);
    }

    private Cursor queryWithBuilder(final Uri uri, SQLiteDatabase readableDatabase, SQLiteQueryBuilder queryBuilder,
                                    final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return queryInternal(uri, readableDatabase, queryBuilder, projection, selection, selectionArgs, sortOrder, null, null, null);
    }

    private int updateRows(final Uri uri, final SQLiteDatabase db, final ContentValues values, final String selection, final String[] selectionArgs) {
        try {
            return buildQuery(uri).where(selection, selectionArgs).update(db, values);
        } catch (Exception e) {
            throw new RuntimeException("uri= " + uri + ", values= " + values + ", selection= " + selection + ", selectionArgs= " + Arrays.toString(selectionArgs), e);
        }
    }

    private Cursor queryInternal(Uri uri, SQLiteDatabase readableDatabase, SQLiteQueryBuilder queryBuilder,
                                 String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String having, String limit) {
        // A positive count_limit such as 5 becomes LIMIT 5 unless an explicit limit was given; 0,
        // negative or absent values leave the result unlimited.
        if (TextUtils.isEmpty(limit)) {
            final int limitValue = UriParameters.getIntParam(uri, "count_limit", -1);
            if (limitValue > 0) {
                limit = Integer.toString(limitValue);
            }
        }

        queryBuilder.setStrict(true);
        Cursor cursor = queryBuilder.query(readableDatabase, projection, selection, selectionArgs, null, null, sortOrder, limit);
        if (cursor != null) {
            final ContentResolver contentResolver = getResolver();
            if (contentResolver != null) {
                // Cursors register for the URI that changes are queued on.
                cursor.setNotificationUri(contentResolver, Suggestions2Contract.suggestions2Uri);
            }
        }

        return cursor;
    }

    private void validateParameters(final Uri uri) {
        for (final String param : uri.getQueryParameterNames()) {
            if (!allowedParameters.contains(param)) {
                throw new IllegalArgumentException("Invalid URI parameter: " + param);
            }
        }
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(final Context context) {
        return new SuggestionsDatabaseHelper(context);
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean notifyChange) {
        validateParameters(uri);
        final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        final int count = deleteRows(uri, db, selection, selectionArgs);

        // Observers are told only when rows were removed; a delete that matched nothing returns 0
        // without a notification.
        if (count > 0) {
            notifyChange();
        }

        return count;
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues contentValues, boolean notifyChange) {
        validateParameters(uri);
        final SQLiteDatabase db = getOpenHelper().getWritableDatabase();

        // Rows can be inserted only through the all-stations URI; a single-station URI throws
        // UnknownUriException.
        switch (uriMatcher.get().match(uri)) {
            case 100:
                // insertRow throws on failure, so the notification below is reached only after a
                // row was written.
                insertRow(uri, db, contentValues, "Stations");
                break;
            default:
                throw new UnknownUriException(uri);
        }

        // Notify observers of the change
        notifyChange();

        // Returns the content uri of the inserted station
        return Stations.buildSearchUri(contentValues.getAsString("station_id"));
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.get().match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/vnd.raldatra.stations";
            case 101:
                return "vnd.android.cursor.item/vnd.raldatra.stations";
        }

        throw new UnknownUriException(uri);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean notifyChange) {
        validateParameters(uri);
        final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        int count = updateRows(uri, db, values, selection, selectionArgs);

        // As with delete, no notification is queued when no row changed.
        if (count > 0) {
            notifyChange();
        }

        return count;
    }


    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        validateParameters(uri);

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final SQLiteDatabase readableDatabase = getOpenHelper().getReadableDatabase();

        switch (uriMatcher.get().match(uri)) {
            case 100:
                // Queries read StationsView rather than the Stations table that writes change.
                queryBuilder.setTables("StationsView");
                queryBuilder.setProjectionMap(projectionMap);
                break;
            case 101:
                queryBuilder.setTables("StationsView");
                queryBuilder.setProjectionMap(projectionMap);
                // appendWhereEscapeString quotes the term as an SQL string literal and doubles any
                // single quote, so abc'd becomes 'abc''d'; the builder then ANDs the caller's
                // selection with this condition.
                queryBuilder.appendWhere("station_id = ");
                queryBuilder.appendWhereEscapeString(Stations.getSearchTerm(uri));
                break;
            default:
                throw new UnknownUriException(uri);
        }

        return queryWithBuilder(uri, readableDatabase, queryBuilder, projection, selection, selectionArgs, sortOrder);
    }
}
