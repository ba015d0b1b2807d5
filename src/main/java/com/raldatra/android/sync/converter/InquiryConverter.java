/*
 * Maps Inquiry models from inquiry and booking responses to rows of the inquiries table.
 * initReferenceTypes and getColumnValue use the same column indices, and those indices match the
 * positions in INQUIRY_COLUMNS. Index 1 holds the requester and index 2 the supervisor, and both
 * point at Participant items. Index 0 and any other index fall through to the base converter.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class InquiryConverter extends TypeConverter<Inquiry> {

    public static final String[] INQUIRY_COLUMNS = {
            "inquiry_id",
            "inquiry_requester_id",
            "inquiry_supervisor_id"};

    InquiryConverter() {
        super("Inquiry");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // Both indices reference Participant, so the supervisor id here names a Participant item,
        // not a Supervisor one.
        refs.put(1, "Participant");
        refs.put(2, "Participant");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Inquiries.inquiriesUri;
    }

    @Override
    public List<Inquiry> extractItems(final BaseResponse response) {
        // InquiryResponse is tested before BookingBaseResponse, so an object that is an instance
        // of both takes the first branch.
        if (response instanceof InquiryResponse) {
            return ((InquiryResponse) response).getInquiries();
        } else if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).inquiries;
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final Inquiry model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                return model.requesterId;

            case 2:
                return model.supervisorId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }
}
