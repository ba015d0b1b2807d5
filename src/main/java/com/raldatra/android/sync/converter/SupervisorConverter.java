/*
 * Reads supervisors from account responses into the supervisors table. Each row has a user id
 * column, which initReferenceTypes declares as a User reference at index 1, matching
 * SUPERVISOR_COLUMNS and case 1 of getColumnValue.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Supervisor;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class SupervisorConverter extends TypeConverter<Supervisor> {

    public static final String[] SUPERVISOR_COLUMNS = {
            "supervisor_id",
            "supervisor_user_id"};

    SupervisorConverter() {
        // InquiryConverter's supervisor column references Participant, not this "Supervisor" type
        // name.
        super("Supervisor");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        refs.put(1, "User");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Supervisors.supervisorsUri;
    }

    @Override
    public List<Supervisor> extractItems(final BaseResponse response) {
        if (response instanceof AccountBaseResponse) {
            return ((AccountBaseResponse) response).participants;
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final Supervisor model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                // Index 0 and any other index go to the base getColumnValue.
                return model.userId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }
}
