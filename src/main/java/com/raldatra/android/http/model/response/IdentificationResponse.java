/*
 * Gson model for one identification document and the addresses sent with it; each field stays null
 * when its key is absent.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.IdentificationDocument;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class IdentificationResponse extends BaseResponse {

    @SerializedName("identification_document")
    public IdentificationDocument identificationDocument;
    @SerializedName("addresses")
    public List<Address2> addresses;

}
