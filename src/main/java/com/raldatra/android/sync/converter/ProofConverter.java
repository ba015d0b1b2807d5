/*
 * Reads proofs only from booking responses into the proofs table. Each row carries its own id and
 * the id of its Pnr, which initReferenceTypes declares as a Pnr reference at index 1.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Proof;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.provider.ProviderContract;

import java.util.List;

public class ProofConverter extends TypeConverter<Proof> {

    public static final String[] PROOF_COLUMNS = {
            "proof_id",
            "proof_pnr_id"};

    ProofConverter() {
        super("Proof");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // Index 1 must match case 1 in getColumnValue and PROOF_COLUMNS[1], which is proof_pnr_id.
        refs.put(1, "Pnr");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Proofs.proofsUri;
    }

    @Override
    public List<Proof> extractItems(final BaseResponse response) {
        // Inquiry responses are not checked here, so they go to the base extractItems.
        if (response instanceof BookingBaseResponse) {
            return ((BookingBaseResponse) response).proofs;
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final Proof model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                return model.pnrId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }
}
