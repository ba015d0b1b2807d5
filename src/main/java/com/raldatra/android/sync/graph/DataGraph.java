/*
 * Holds an in-memory graph of items grouped by type into subgraphs keyed by id, built from
 * provider cursors or API models through per-type converters. As each node is added, its outgoing
 * links are resolved. A link whose target is already loaded becomes a foreign key on the source
 * and a referenced-by entry on the target. A link to a target not yet loaded is parked in
 * pendingRelations and completed when that target arrives, so types can be loaded in any order.
 * Parked entries stay until clearPendingRelations() is called.
 */
package com.raldatra.android.sync.graph;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.ContentValuesSource;
import com.raldatra.android.sync.converter.Converters;
import com.raldatra.android.sync.converter.TypeConverter;
import com.raldatra.android.util.StringListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataGraph {
    /**
     * Maps type to (id to item), and is package-visible so code in this package can read it
     * directly.
     */
    final Map<String, Map<String, GraphItem>> subGraphs = new ArrayMap<>();

    /**
     * Keyed by a placeholder item standing for a missing target; each value lists the items
     * waiting to point at it.
     */
    private Map<GraphItem, List<GraphItemReference>> pendingRelations = new ArrayMap<>();

    private final String entryPoint;

    /**
     * Rejects a null or empty entry point.
     */
    DataGraph(String entryPoint) {
        if (TextUtils.isEmpty(entryPoint)) {
            throw new IllegalArgumentException("There is no entry point defined for this graph");
        }

        this.entryPoint = entryPoint;
    }

    private void linkRelations(GraphItem dest, List<GraphItemReference> links) {
        for (GraphItemReference link : links) {
            GraphItem targetItem = getItem(link.type, link.id);

            if (targetItem == null) {
                // Target not loaded yet: keep the relation on hold until it is
                GraphItem tempLink = new GraphItem(link.type, link.id);
                List<GraphItemReference> referredByRefs = pendingRelations.get(tempLink);
                if (referredByRefs == null) {
                    referredByRefs = new ArrayList<>();
                    pendingRelations.put(tempLink, referredByRefs);
                }
                referredByRefs.add(new GraphItemReference(dest.type, dest.id));
                continue;
            }

            dest.addForeignKey(link);
            targetItem.addReferencedBy(new GraphItemReference(dest.type, dest.id));
        }

        // Second phase: items that linked to dest before it existed now get their foreign key, and
        // dest gets a referenced-by entry for each of them.
        List<GraphItemReference> referredByList = pendingRelations.get(dest);
        if (referredByList != null) {
            // Walks backwards so remove(i) does not shift the entries still to visit. For example,
            // with three waiting refs, indices 2, 1 and 0 are handled and removed in turn.
            for (int i = referredByList.size() - 1; i >= 0; i--) {
                GraphItemReference referredByRef = referredByList.get(i);
                dest.addReferencedBy(referredByRef);

                Map<String, GraphItem> subGraph = subGraphs.get(referredByRef.type);
                if (subGraph != null) {
                    GraphItem itemReferredBy = subGraph.get(referredByRef.id);
                    if (itemReferredBy != null) {
                        itemReferredBy.addForeignKey(new GraphItemReference(dest.type, dest.id));
                        referredByList.remove(i);
                    } else {
                        // The waiting item must already be stored in its subgraph; each node is
                        // stored before it is linked.
                        throw new NullPointerException("A relationship is on hold between " + dest + " and " + referredByRef + ", but the ItemReference is not found!");
                    }
                } else {
                    throw new NullPointerException("A relationship is on hold between " + dest + " and " + referredByRef + ", but the ItemReference's type has no subGraph yet!");
                }
            }
        }
    }

    void putSubGraph(String type, Map<String, GraphItem> subGraph) {
        subGraphs.put(type, subGraph);
    }

    void clearPendingRelations() {
        pendingRelations.clear();
    }

    /**
     * Always installs a fresh subgraph for the type, replacing any earlier one, even when the
     * cursor is null or empty. Rows with a repeated id overwrite the earlier node in the map.
     */
    void loadFromCursor(Cursor cursor, String type) {
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("The type should not be empty");
        }

        Map<String, GraphItem> subGraph = new ArrayMap<>();
        putSubGraph(type, subGraph);

        if (cursor != null && cursor.moveToFirst()) {
            TypeConverter converter = Converters.getConverter(type);
            do {
                // The node is stored before it is linked, so a relation pointing to itself finds
                // its target at once.
                GraphItem node = converter.itemFromCursor(cursor);
                subGraph.put(node.id, node);
                linkRelations(node, converter.getLinksFromCursor(cursor));
            } while (cursor.moveToNext());
        }
    }

    <T extends BaseModel & ContentValuesSource> void loadFromModels(List<T> list, String type) {
        // Unlike loadFromCursor, this reuses an existing subgraph for the type, so models merge
        // with items loaded earlier. An empty list still leaves an empty subgraph registered.
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("The type should not be empty");
        }

        Map<String, GraphItem> subGraph = subGraphs.get(type);
        if (subGraph == null) {
            subGraph = new ArrayMap<>();
            putSubGraph(type, subGraph);
        }

        if (StringListUtils.isEmpty(list)) {
            return;
        }

        TypeConverter converter = Converters.getConverter(type);

        for (T model : list) {
            // Null entries are skipped.
            if (model != null) {
                GraphItem node = converter.itemOf(model);
                subGraph.put(node.id, node);
                linkRelations(node, converter.getLinksFromItem(model));
                // Besides the outgoing links, the converter supplies references pointing at this
                // node, and these are added as referenced-by without any lookup.
                for (GraphItemReference reference : (List<GraphItemReference>) converter.getLinks(model)) {
                    node.addReferencedBy(reference);
                }
            }
        }
    }

    /**
     * @return The entry point of this graph.
     */
    public String getEntryPoint() {
        return entryPoint;
    }

    /**
     * @param type The item's type
     * @param id   The item's id
     * @return The item of type <code>type</code> and id <code>id</code>
     * if found in this graph, or <code>null</code>.
     */
    public GraphItem getItem(String type, String id) {
        // A null id throws; an unknown type gives null rather than an exception.
        if (id == null) {
            throw new NullPointerException();
        }

        Map<String, GraphItem> subGraph = subGraphs.get(type);
        if (subGraph == null) {
            return null;
        }

        GraphItem result = subGraph.get(id);

        return result;
    }

    /**
     * @param type The subgraph's type
     * @return All items belonging to the subgraph
     */
    public Map<String, GraphItem> getSubGraph(String type) {
        // Returns the live map from subGraphs, or null for an unknown type.
        return subGraphs.get(type);
    }

    @Override
    public String toString() {
        return "DataGraph{" +
                "mEntryPoint='" + entryPoint + '\'' +
                ", mGraph=" + subGraphs +
                '}';
    }
}
