package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a sync; since and token are kept as opaque strings.
 */
public final class SyncResponse {

    @SerializedName("deleted")
    public Deletions deleted;

    @SerializedName("since")
    public String since;

    @SerializedName("token")
    public String token;

    /**
     * The address the account now has, sent back after an email change.
     */
    @SerializedName("email")
    public String email;

    @SerializedName("user_created")
    public Boolean userCreated;

    /**
     * Ids of PNRs removed on the server since the previous sync.
     */
    public static final class Deletions {

        @SerializedName("pnr_ids")
        public List<String> pnrIds;
    }
}
