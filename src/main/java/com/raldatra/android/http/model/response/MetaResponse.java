package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.SyncResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The response class for "meta" requests.
 */
public class MetaResponse extends BaseResponse {

    /**
     * The whole payload sits under the "meta" key of the JSON body.
     */
    @SerializedName("meta")
    public SyncResponse meta;

}
