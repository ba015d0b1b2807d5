/*
 * Booking response that also carries the sync metadata object found under the meta key.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.SyncResponse;
import com.google.gson.annotations.SerializedName;

public final class BookingMetaResponse extends BookingBaseResponse {

    @SerializedName("meta")
    public SyncResponse meta;

}
