/*
 * Request body for a sync call: an optional force flag and the sync scope, serialised by Gson.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

public final class SyncRequest {

    /**
     * Boxed; if left null, Gson's default configuration leaves it out of the JSON.
     */
    @SerializedName("force")
    public Boolean force;

    @SerializedName("type")
    public SyncScope type;

    public enum SyncScope {

        @SerializedName("full")
        FULL,

        @SerializedName("pnrs")
        PNRS,

        @SerializedName("user")
        USER
    }
}
