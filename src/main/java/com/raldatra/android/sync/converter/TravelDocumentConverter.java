/*
 * Maps travel documents from inquiry and booking responses to the travel documents table. Column 1
 * there carries a list of Segment ids rather than a single value. getMultiValueColumnCount,
 * isManagedRelationship and getColumnValues override the base converter together: they mark that
 * one column as list-valued and tie it to the Segment relation.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class TravelDocumentConverter extends TypeConverter<TravelDocument> {

    /**
     * Index 1 holds segment ids. It is filled from a list through getColumnValues, not from
     * getColumnValue.
     */
    public static final String[] TRAVEL_DOCUMENT_COLUMNS = {
            "travel_document_segment_travel_document_id",
            "travel_document_segment_segment_id"
    };

    TravelDocumentConverter() {
        super("TravelDocument");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // Column 1 refers to Segment. This must stay consistent with isManagedRelationship and
        // getColumnValues.
        refs.put(1, "Segment");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.TravelDocuments.travelDocumentsUri;
    }

    @Override
    protected int getMultiValueColumnCount() {
        // Index 1 is the single list-valued column and the only case that getColumnValues answers
        // itself.
        return 1;
    }

    @Override
    public List<TravelDocument> extractItems(final BaseResponse response) {
        if (response instanceof InquiryResponse) {
            return ((InquiryResponse) response).travelDocuments;
        } else if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).travelDocuments;
        }

        return super.extractItems(response);
    }

    @Override
    public boolean isManagedRelationship(String relationName) {
        // The constant comes first in the comparison, so a null relationName returns false instead
        // of throwing. The match is case-sensitive, and only "Segment" is managed.
        return ("Segment".equals(relationName));
    }

    @Override
    protected List<String> getColumnValues(final TravelDocument model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                // segmentIds is returned directly, and any other index, including 0, goes to the
                // base getColumnValues.
                return model.segmentIds;

            default:
                return super.getColumnValues(model, columnIndexId);
        }
    }
}
