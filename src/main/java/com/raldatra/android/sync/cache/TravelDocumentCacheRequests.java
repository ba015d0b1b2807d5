/*
 * Builds the list of cache requests that brings the "travel_documents" directory of an
 * HttpFileCache in line with the travel documents stored in the content provider. listRequests
 * reads document rows joined with their segments and keeps only segments that arrived under 30
 * days ago. For each kept segment it picks one downloadable document and queues a download when
 * the file isn't cached yet, or for every such document when a refresh is forced. Each cached file
 * that no kept document maps to gets an eviction request. No request is executed here; the list
 * has the shape HttpFileCache.applyRequests takes.
 */
package com.raldatra.android.sync.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Consumer;
import com.raldatra.android.util.stream.Stream;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TravelDocumentCacheRequests {

    /**
     * Equals 2,592,000,000 ms.
     */
    private static final long maxAgeMillis = TimeUnit.DAYS.toMillis(30);

    private final ContentResolver contentResolver;

    private final HttpFileCache cache;

    public TravelDocumentCacheRequests(ContentResolver contentResolver, HttpFileCache cache) {
        this.contentResolver = contentResolver;
        this.cache = cache;
    }


    private static interface TravelDocumentColumns {

        /**
         * Column indexes matter: 3 is segment_id, used for sectioning; 4 is the arrival date,
         * which is filtered; 5 is its timezone, which recentFilter reads.
         */
        static final String[] projection = {
            "travel_document_id",
            "travel_document_url",
            "travel_document_type",
            "segment_id",
            "segment_arrival_date",
            "segment_arrival_timezone"
        };
    }


    /**
     * Expects a SectionCursor, maps every row of the current section and keeps the first document
     * under TYPE_COMPARATOR, giving one document per segment.
     */
    private static final CursorMapper<TravelDocument> travelDocumentMapper = new CursorMapper<TravelDocument>() {
        @Override
        public TravelDocument map(Cursor cursor) {
            return Stream.of(
                CursorQuery.of(((SectionCursor) cursor).getSectionCursor())
                    .map(TravelDocument.FROM_CURSOR)
            )
            .sorted(TravelDocument.TYPE_COMPARATOR)
            .findFirst();
        }
    };

    private static final CursorPredicate recentFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int column) {
            // Reads the date from the filtered column and its timezone from column 5. For example,
            // an arrival 10 days ago gives 864,000,000 ms, which is under the limit, so the
            // segment is kept.
            final ZonedInstant date = CursorUtils.getZonedInstant(cursor, column, 5);
            return Instant.of(System.currentTimeMillis()).minus(date) < maxAgeMillis;
        }
    };


    public List<HttpFileCache.CacheRequest> listRequests(final boolean forceRefresh) {
        // File equality compares paths, and both this set and fileFor build children of the same
        // directory, so contains() matches cached files.
        final Set<File> cachedFiles = cache.listFiles2("travel_documents");

        final HashSet<File> seen = new HashSet<File>();

        Cursor cursor = null;
        try {
            // load all travel documents with their segments
            cursor = contentResolver.query(ProviderContract.TravelDocumentsSegments.rawUri(),
                TravelDocumentColumns.projection, null, null, "segment_id ASC");

            // A null cursor yields no requests, so the cache is left as it is.
            if (cursor == null) {
                return Collections.emptyList();
            }

            // no travel documents at all: evict the whole cache directory
            if (cursor.getCount() == 0) {
                // With no travel documents at all, a single ofType request empties the directory.
                return Collections.singletonList(HttpFileCache.CacheRequest.ofType("travel_documents"));
            }

            final ArrayList<HttpFileCache.CacheRequest> requests = new ArrayList<HttpFileCache.CacheRequest>();

            // keep recent segments, map each segment to its first document by type,
            // keep the downloadable ones and queue the files to retrieve.
            Stream.of(
                CursorQuery.of(new SectionCursor(cursor, 3))
                    .filter(4, recentFilter)
                    .map(travelDocumentMapper)
            )
                .filter(TravelDocument.DOWNLOADABLE)
                .forEach(new Consumer<TravelDocument>() {
                    @Override
                    public void accept(TravelDocument travelDocument) {
                        final File targetFile = cache.fileFor("travel_documents", travelDocument.type.extension, travelDocument.id);

                        // request the file once, if refresh is forced or it isn't cached yet
                        if (forceRefresh || !cachedFiles.contains(targetFile)) {
                            // seen stops a second download when two segments map to the same file.
                            if (!seen.contains(targetFile)) {
                                requests.add(HttpFileCache.CacheRequest.ofUrl("travel_documents", travelDocument.type.extension, travelDocument.id, travelDocument.url));
                            }
                        }

                        // Added even when no download is queued, so an already cached file of a
                        // kept document is not evicted below.
                        seen.add(targetFile);
                    }
                });


            final Set<File> evicted = new HashSet<File>(cachedFiles);
            // For example, cached {a.pdf, b.pdf} with seen {a.pdf} evicts only b.pdf.
            evicted.removeAll(seen);

            for (File toEvict : evicted) {
                // Uses the full file name as the id with a null variant, so fileFor rebuilds the
                // same path, for example "b.pdf" with no extension appended.
                requests.add(HttpFileCache.CacheRequest.ofId("travel_documents", null, toEvict.getName()));
            }

            return requests;
        }
        finally {
            // Runs on every exit, including both early returns.
            CursorUtils2.closeCursor(cursor);
        }
    }
}
