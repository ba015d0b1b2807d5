/*
 * Loads suggestions, and when the normalized query is empty it replaces the search with a content
 * provider query for the items whose ids the MetadataStore lists, sorted in that list's order.
 * buildSelection and buildSortOrder each read the id list separately and return null when it is
 * empty, in which case the query has neither a filter nor an ordering. Rows are mapped with
 * SUGGESTION_MAPPER, and the cursor is closed in a finally block whether or not the query
 * succeeds.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.metadata.MetadataStore;
import com.raldatra.android.util.StringListUtils;

import java.util.Collections;
import java.util.List;

public final class OrderedItemLoader extends SuggestionLoader {

    public OrderedItemLoader(Context context, SuggestionRequest request) {
        super(context, request);
    }

    private void addOrderedItems(List<Suggestion> suggestions) {
        List<Suggestion> orderedItems = queryItems();
        suggestions.addAll(orderedItems);
    }

    private static String buildSelection(Context context) {
        List<String> orderedItems = MetadataStore.getInstance(context).getOrderedIds();
        if (!StringListUtils.isEmpty(orderedItems)) {
            // Restricts rows to the listed ids; a null selection would make the provider return
            // every row.
            return SqlHelper.inClause("id", orderedItems);
        }
        return null;
    }

    // Sorts the rows in the order of the ids given by the metadata.
    private static String buildSortOrder(Context context) {
        List<String> orderedItems = MetadataStore.getInstance(context).getOrderedIds();
        if (!StringListUtils.isEmpty(orderedItems)) {
            // For ids [7, 3] this builds "CASE WHEN id = 7 THEN 0 WHEN id = 3 THEN 1 END ASC", so
            // row 7 sorts before row 3.
            StringBuilder builder = new StringBuilder("CASE ");
            for (int i = 0; i < orderedItems.size(); i++) {
                builder.append("WHEN ");
                builder.append("id = " + orderedItems.get(i));
                builder.append(" THEN ");
                builder.append(i);
                builder.append(' ');
            }
            builder.append("END ASC");
            return builder.toString();
        }
        return null;
    }

    private List<Suggestion> queryItems() {
        Cursor cursor = null;
        try {
            Context context = getContext();
            cursor = context.getContentResolver().query(
                    SuggestionProjection.URI,
                    SuggestionProjection.COLUMNS,
                    buildSelection(context),
                    null,
                    buildSortOrder(context));

            // The resolver may return a null cursor, and then the empty list below is returned.
            if (cursor != null) {
                return CursorQuery.from(cursor).toList(SUGGESTION_MAPPER);
            }
        } finally {
            CursorUtils2.closeQuietly(cursor);
        }

        return Collections.emptyList();
    }

    @Override
    protected void addSearchResults(List<Suggestion> suggestions) {
        // A null or empty query shows the ordered items instead of search results; any other query
        // runs the parent's search.
        if (TextUtils.isEmpty(normalizedQuery)) {
            addOrderedItems(suggestions);
        } else {
            super.addSearchResults(suggestions);
        }
    }
}
