/*
 * Reads a raw JSON resource once per process and exposes its ordered list of station ids. The list
 * is fixed at construction: a null list in the resource becomes an empty one, and in both cases
 * callers receive a read-only list.
 */
package com.raldatra.android.metadata;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.IoUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

/**
 * Station suggestion metadata, read once from a raw resource: the stations offered, in this order,
 * before the traveller types anything.
 */
public final class MetadataStore extends CaptainMetadata {

    /**
     * Lazily created by getInstance under the class lock.
     */
    private static MetadataStore sInstance = null;

    private final List<String> orderedIds;

    MetadataStore(Context context, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            // Parse errors propagate out of the constructor, and the finally block still closes
            // the stream.
            final List<String> ids = METADATA_GSON.fromJson(new InputStreamReader(inputStream),
                    Descriptor.class).orderedIds;
            // The read-only wrapper lets getOrderedIds hand out the field itself without copying
            // it.
            orderedIds = ids != null ? Collections.unmodifiableList(ids) : Collections.<String>emptyList();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    public static MetadataStore getInstance(Context context) {
        synchronized (MetadataStore.class) {
            if (sInstance == null) {
                // The first caller's application context builds the instance; later contexts are
                // ignored.
                sInstance = new MetadataStore(context.getApplicationContext(), R.raw.suggestions_metadata);
            }
            return sInstance;
        }
    }

    /**
     * The station ids to suggest first, in order; empty when the resource lists none.
     */
    public List<String> getOrderedIds() {
        return orderedIds;
    }

    static final class Descriptor {

        /**
         * Null when the resource has no orderedIds key; the constructor replaces it with an empty
         * list.
         */
        List<String> orderedIds;
    }
}
