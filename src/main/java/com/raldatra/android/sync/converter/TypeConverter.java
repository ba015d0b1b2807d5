package com.raldatra.android.sync.converter;

import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.http.model.ContentValuesSource;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.sync.graph.GraphItem;
import com.raldatra.android.sync.graph.GraphItemReference;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.StringListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the per-type converters that turn API models into sync graph items and into references
 * to other items, each reference being a GraphItemReference.
 */
public abstract class TypeConverter<T extends BaseModel & ContentValuesSource> {

  private static final String TAG = Logger.truncateTag("TypeConverter");

  private final SparseArray<String> referenceTypes = new SparseArray<String>();
  private final String itemType;

  /**
   * The itemType is required because every GraphItem built here is tagged with it; a null value
   * fails fast at construction.
   */
  protected TypeConverter(String itemType) {
    if (itemType == null) {
      throw new NullPointerException();
    }
    this.itemType = itemType;
    // Called from the constructor, so a subclass override runs before that subclass's own fields
    // are initialised and must only fill the given array.
    initReferenceTypes(referenceTypes);
  }

  protected void initReferenceTypes(SparseArray<String> references) {
    /* noop */
  }

  /**
   * Key 0 is the item id; subclasses handle their own foreign-key indexes and pass every other key
   * here, which rejects them.
   */
  protected String getColumnValue(T right, int key) {
    if (key == 0) {
      return right.id;
    }
    throw new IllegalArgumentException("The index '" + key + "' is not yet managed for " + right.getClass());
  }

  protected List<String> getColumnValues(T elem, int key) {
    throw new IllegalArgumentException("The index '" + key + "' is not yet managed for " + elem.getClass());
  }

  /**
   * Feed {@link GraphItem} using the given {@link Cursor} which is here for the reading the columns.
   */
  public GraphItem itemFromCursor(Cursor cursor) {
    // Column 0 is expected to hold the item id, matching key 0 in getColumnValue.
    return new GraphItem(itemType, cursor.getString(0));
  }

  /**
   * @return a {@link GraphItem} which describes the item given in argument.
   */
  public GraphItem itemOf(T item) {
    return new GraphItem(itemType, item.id);
  }

  /**
   * @return an empty list of {@link GraphItemReference}, {@link TypeConverter} which manage entity with
   * foreign keys should override this.
   */
  public List<GraphItemReference> getLinks(T item) {
    // The list is mutable so overrides can append to the list the base returns.
    return new ArrayList<GraphItemReference>();
  }

  /**
   * Return a list of the references described in the {@link Cursor} given in argument.
   * Consider that all the columns correspond exactly to a foreign key.
   */
  public List<GraphItemReference> getLinksFromCursor(Cursor cursor) {
    final List<GraphItemReference> references = new ArrayList<GraphItemReference>();
    final int columnCount = cursor.getColumnCount();

    // A single column holds only the id, so there are no foreign keys to read.
    if (columnCount == 1) {
      return references;
    }

    final int multiValuesColumnCount = getMultiValueColumnCount();
    // The multi-value columns are the last ones. For example, with 5 columns and 1 multi-value
    // column, columns 1 to 3 hold single ids and column 4 holds the multi-value data.
    final int intValuesEndExclusive = columnCount - multiValuesColumnCount;

    // The index starts at 1 to skip the id column; each column index is looked up directly as a
    // referenceTypes key.
    for (int i = 1; i < intValuesEndExclusive; i++) {
      final String referenceType = referenceTypes.get(i);
      final String referenceId = cursor.getString(i);
      if (referenceType == null) {
        Logger.logError(TAG, "getLinksReferences(Cursor c) -> Missing ItemReference type for column " + cursor.getColumnName(i));
      } else if (referenceId != null) {
        references.add(new GraphItemReference(referenceType, referenceId));
      }
    }

    // Multi-value references are only read when the cursor is a SectionCursor; any other cursor
    // yields only the single-value columns.
    if (cursor instanceof SectionCursor) {
      final Cursor sectionCursor = ((SectionCursor) cursor).getSectionCursor();
      for (int i = intValuesEndExclusive; i < columnCount; i++) {
        final String referenceType = referenceTypes.get(i);
        if (referenceType == null) {
          Logger.logError(TAG, "getLinksReferences(Cursor c) -> Missing ItemReference type for column " + cursor.getColumnName(i));
        } else {
          // The section cursor is not rewound, so it is consumed by the first multi-value column
          // that has a reference type.
          while (sectionCursor.moveToNext()) {

            String referenceId = sectionCursor.getString(i);
            if (referenceId != null) {
              references.add(new GraphItemReference(referenceType, referenceId));
            }
          }
        }
      }
      // The section cursor is closed here, so callers must not reuse it.
      sectionCursor.close();
    }

    return references;
  }

  /**
   * Return a list of the references described in the item given in argument.
   * Consider that all the columns correspond exactly to a foreign key.
   */
  public List<GraphItemReference> getLinksFromItem(T item) {
    final List<GraphItemReference> references = new ArrayList<GraphItemReference>();

    // Counts the registered keys, not the cursor columns, so the id key 0 is included only if a
    // subclass registers it.
    final int columnCount = referenceTypes.size();
    final int multiValuesColumnCount = getMultiValueColumnCount();
    final int intValuesEndExclusive = columnCount - multiValuesColumnCount;

    for (int i = 0; i < intValuesEndExclusive; i++) {
      // keyAt walks the keys in ascending order, so the highest keys are treated as the
      // multi-value ones.
      final int key = referenceTypes.keyAt(i);
      final String referenceType = referenceTypes.get(key);
      final String referenceId = getColumnValue(item, key);

      if (referenceType == null) {
        Logger.logError(TAG, "getLinksReferences(User data) -> Missing ItemReference type for key " + key);
      } else if (referenceId != null) {
        references.add(new GraphItemReference(referenceType, referenceId));
      }
    }

    if (multiValuesColumnCount > 0) {
      for (int i = intValuesEndExclusive; i < columnCount; i++) {
        final int key = referenceTypes.keyAt(i);
        final String referenceType = referenceTypes.get(key);
        final List<String> referenceIds = getColumnValues(item, key);

        if (referenceType == null) {
          Logger.logError(TAG, "getLinksReferences(User data) -> Missing ItemReference type for key " + key);
        } else if (!StringListUtils.isEmpty(referenceIds)) {

          for (String referenceId : referenceIds) {
            if (referenceId != null) {
              references.add(new GraphItemReference(referenceType, referenceId));
            }
          }
        }
      }
    }

    return references;
  }

  /**
   * @return the amount of columns which may have multiple values,
   * which correspond to the number of columns which contain several values from the {@link TypeConverter}.
   * Override this method if the {@link TypeConverter} manages a list of multiple reference in one column.
   */
  protected int getMultiValueColumnCount() {
    return 0;
  }

  /**
   * @return the URI which represents the main content URI of the entity managed with this converter.
   */
  public abstract Uri getUri();

  /**
   * @return the items that are directly in the given response.
   */
  public List<T> extractItems(BaseResponse response) {
    // This is reached only when a subclass did not handle the response; the message names the
    // response type that lacks this tuple type.
    if (response instanceof AccountBaseResponse)
      throw new IllegalArgumentException(AccountBaseResponse.class.getSimpleName() + " has no tuple of type " + itemType);
    if (response instanceof BookingBaseResponse)
      throw new IllegalArgumentException(BookingBaseResponse.class.getSimpleName() + " has no tuple of type " + itemType);

    // Any other response type is rejected.
    throw new ClassCastException("We only manage " + AccountBaseResponse.class.getSimpleName() + " and " + BookingBaseResponse.class.getSimpleName());
  }

  /**
   * @param otherType the type of item the current item is related to.
   * @return true iff the relationship is managed.
   */
  public boolean isManagedRelationship(String otherType) {
    return false;
  }
}
