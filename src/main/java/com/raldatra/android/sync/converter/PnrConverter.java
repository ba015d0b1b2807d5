/*
 * Converts Pnr models from inquiry and booking responses into rows of the pnrs table and into
 * graph links. Two columns are references: the booker is a Participant and the order is an Order.
 * The indices in initReferenceTypes and getColumnValue follow PNR_COLUMNS. Folders, the inquiry
 * and proofs are not columns; getLinks produces them as references.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class PnrConverter extends TypeConverter<PnrModel> {

    public static final String[] PNR_COLUMNS = {
            "pnr_id",
            "pnr_booker_id",
            "pnr_order_id"};

    PnrConverter() {
        super("Pnr");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        refs.put(1, "Participant");
        // This Order column is the counterpart of the Pnr references that OrderConverter builds
        // from pnrIds.
        refs.put(2, "Order");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Pnrs.pnrsUri;
    }

    @Override
    public List<PnrModel> extractItems(final BaseResponse response) {
        if (response instanceof InquiryResponse) {
            return ((InquiryResponse) response).pnrs;
        } else if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).pnrs;
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final PnrModel model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                return model.bookerId;

            case 2:
                return model.orderId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }

    @Override
    public List<GraphItemReference> getLinks(final PnrModel model) {
        // References are appended after the base ones in a fixed order: folders, then the inquiry,
        // then proofs.
        final List<GraphItemReference> graphItemReferences = super.getLinks(model);

        final List<String> folderIds = model.folderIds;
        // Null lists and a null inquiryId add nothing. Example: folderIds ["f1"], inquiryId "i1"
        // and a null proofIds give the base references plus Folder f1 and Inquiry i1.
        if (folderIds != null) {
            for (final String folderId : folderIds) {
                graphItemReferences.add(new GraphItemReference("Folder", folderId));
            }
        }

        final String inquiryId = model.inquiryId;
        if (inquiryId != null) {
            graphItemReferences.add(new GraphItemReference("Inquiry", inquiryId));
        }

        final List<String> proofIds = model.proofIds;
        if (proofIds != null) {
            for (final String proofId : proofIds) {
                graphItemReferences.add(new GraphItemReference("Proof", proofId));
            }
        }

        return graphItemReferences;
    }
}
