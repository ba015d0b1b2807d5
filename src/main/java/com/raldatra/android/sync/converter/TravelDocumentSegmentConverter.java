/*
 * Describes the many-to-many link between travel documents and segments. The two type names and
 * the two join-table columns go to RelationConverter, and getContentUriFor builds the URI of one
 * join row from a pair of items.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;

import com.raldatra.android.provider.ProviderContract.TravelDocumentsSegments;
import com.raldatra.android.sync.graph.GraphItem;
import com.raldatra.android.sync.graph.GraphItemReference;

public class TravelDocumentSegmentConverter extends RelationConverter {

  TravelDocumentSegmentConverter() {
    super("TravelDocument",
        "Segment",
        "travel_document_segment_travel_document_id",
        "travel_document_segment_segment_id");
  }

  @Override
  public Uri getContentUri() {
    return TravelDocumentsSegments.travelDocumentsSegmentsUri;
  }

  @Override
  public Uri getContentUriFor(GraphItem itemA, GraphItemReference itemRef) {
    if (matchesForward(itemA, itemRef)) {
      return TravelDocumentsSegments.forIds(itemA.id, itemRef.id);
    }

    // The reverse case swaps the ids so forIds receives them in the same order as in the forward
    // case. A pair that matches neither direction throws IllegalArgumentException.
    if (matchesReverse(itemA, itemRef)) {
      return TravelDocumentsSegments.forIds(itemRef.id, itemA.id);
    }

    throw new IllegalArgumentException("The item=" + itemA + " and itemRef=" + itemRef
        + " given in arguments does not have the correct type for this relationship");
  }
}
