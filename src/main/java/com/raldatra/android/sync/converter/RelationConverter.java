package com.raldatra.android.sync.converter;

import android.content.ContentValues;
import android.net.Uri;

import com.raldatra.android.sync.graph.GraphItem;
import com.raldatra.android.sync.graph.GraphItemReference;

/**
 * The {@link RelationConverter RelationConverters} are meant for low level
 * maintenance of a relationships table.
 * <p/>
 * A RelationConverter maintains a many-to-many relationship between two types of a graph.
 */
public abstract class RelationConverter {
    private final String firstType;
    private final String secondType;

    private final String firstColumn;
    private final String secondColumn;

    protected RelationConverter(final String firstType, final String secondType, final String firstColumn, final String
            secondColumn) {
        // All four names are required, because the matching methods call equals on the types and
        // the columns key the ContentValues.
        if (firstType == null || secondType == null || firstColumn == null || secondColumn == null) {
            throw new NullPointerException();
        }

        this.firstType = firstType;
        this.secondType = secondType;
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
    }

    /**
     * This method converts this pair of elements to a content value that can be inserted in the
     * database.
     */
    public ContentValues toContentValues(final GraphItem item, final GraphItemReference itemRef) {
        // The forward check runs first, so when both types are equal the pair is always stored as
        // item then itemRef.
        if (matchesForward(item, itemRef)) {
            final ContentValues relationValues = new ContentValues();
            relationValues.put(firstColumn, item.id);
            relationValues.put(secondColumn, itemRef.id);
            return relationValues;
        } else if (matchesReverse(item, itemRef)) {
            final ContentValues relationValues = new ContentValues();
            relationValues.put(firstColumn, itemRef.id);
            relationValues.put(secondColumn, item.id);
            return relationValues;
        } else {
            // A pair of any other types cannot be stored in this table.
            throw new IllegalArgumentException("The item=" + item + " and itemRef=" + itemRef + " given in arguments " +
                    "does not have the correct type for this relationship");
        }
    }

    /**
     * This method finds out if these {@link GraphItem GraphItems} match this relationship in
     * reverse order: the first argument is of type secondType and the second argument of type
     * firstType.
     */
    protected boolean matchesReverse(final GraphItem item, final GraphItemReference itemRef) {
        return matchesReversePair(item.type, itemRef.type);
    }

    protected boolean matchesReversePair(final String itemType, final String itemRefType) {
        // The stored types are the receivers of equals, so a null itemType or itemRefType yields
        // false instead of throwing.
        return secondType.equals(itemType) && firstType.equals(itemRefType);
    }

    /**
     * This method finds out if these {@link GraphItem GraphItems} match this relationship. The
     * first argument must be the element of type firstType and the second argument must be the
     * element of type secondType.
     */
    protected boolean matchesForward(final GraphItem item, final GraphItemReference itemRef) {
        return matchesForwardPair(item.type, itemRef.type);
    }

    protected boolean matchesForwardPair(final String itemType, final String itemRefType) {
        return firstType.equals(itemType) && secondType.equals(itemRefType);
    }

    /**
     * This method finds out if this pair of types corresponds to this many-to-many relationship,
     * in either order.
     */
    public boolean matches(final String itemType, final String itemRefType) {
        // True when the pair fits in either order. toContentValues accepts exactly the pairs for
        // which this returns true.
        return matchesForwardPair(itemType, itemRefType) || matchesReversePair(itemType, itemRefType);
    }

    /**
     * @return The uri of this relationship.
     */
    public abstract Uri getContentUri();

    /**
     * Returns a {@link Uri} to this many-to-many relationship for the two given graph items.
     */
    public abstract Uri getContentUriFor(GraphItem item, GraphItemReference itemRef);
}
