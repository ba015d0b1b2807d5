package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Price;
import com.google.gson.annotations.SerializedName;

/**
 * The response class for the cancel endpoint.
 */
public class CancellationResponse extends BaseResponse {

    /**
     * The cancellation is read as a Price from the "cancellation" key.
     */
    @SerializedName("cancellation")
    public Price cancellation;

}
