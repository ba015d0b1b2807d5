/*
 * Takes organizations from account responses into the organizations table, with an id column and a
 * user id column. initReferenceTypes declares the user id column as a User reference.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Organization;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class OrganizationConverter extends TypeConverter<Organization> {
    public static final String[] ORGANIZATION_COLUMNS = {
            "organization_id",
            "organization_user_id"
    };

    OrganizationConverter() {
        // Any reference to this type elsewhere must use exactly this string, "Organizations".
        super("Organizations");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // Index 1 is ORGANIZATION_COLUMNS[1], organization_user_id, and it must agree with case 1
        // of getColumnValue.
        refs.put(1, "User");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Organizations.organizationsUri;
    }

    @Override
    public List<Organization> extractItems(final BaseResponse response) {
        if (response instanceof AccountBaseResponse) {
            return ((AccountBaseResponse) response).getOrganizations();
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final Organization model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                // userId is returned as is, and index 0 or any other index goes to the base
                // getColumnValue.
                return model.userId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }
}
